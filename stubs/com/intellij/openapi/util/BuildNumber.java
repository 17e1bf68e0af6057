// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.util;

public final class BuildNumber {
    private final String productCode;
    private final int[] components;

    public BuildNumber(String productCode, int... components) {
        this.productCode = productCode;
        this.components = components;
    }

    public String asString() {
        StringBuilder builder = new StringBuilder(productCode.isEmpty() ? "" : productCode + "-");
        for (int i = 0; i < components.length; i++) builder.append(i == 0 ? "" : ".").append(components[i]);
        return builder.toString();
    }

    @Override
    public String toString() {
        return asString();
    }
}
