// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.editor.colors;

public final class TextAttributesKey {
    private final String externalName;

    private TextAttributesKey(String externalName) {
        this.externalName = externalName;
    }

    public static TextAttributesKey createTextAttributesKey(String externalName) {
        return new TextAttributesKey(externalName);
    }
}
