// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);

    default void initializeComponent() {
    }
}
