// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.extensions;

import java.util.List;

public interface ExtensionPoint<T> {
    List<T> getExtensionList();

    void registerExtension(T extension);
}
