// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.ExtensionsArea;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

public interface ComponentManager extends Disposable, UserDataHolder {
    <T> T getService(Class<T> serviceClass);

    ExtensionsArea getExtensionArea();

    boolean isDisposed();

    /** The stand-in application and project have no message bus. */
    default MessageBus getMessageBus() {
        return null;
    }
}
