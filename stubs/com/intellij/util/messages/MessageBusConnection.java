// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBusConnection extends Disposable {
    <L> void subscribe(Topic<L> topic, L handler);
}
