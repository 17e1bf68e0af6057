// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.ExtensionsArea;

public interface ComponentManager extends Disposable {
    <T> T getService(Class<T> serviceClass);

    ExtensionsArea getExtensionArea();

    boolean isDisposed();
}
