// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.extensions;

public interface ExtensionsArea {
    boolean hasExtensionPoint(String name);

    <T> ExtensionPoint<T> getExtensionPoint(String name);
}
