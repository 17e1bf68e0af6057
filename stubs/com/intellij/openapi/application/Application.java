// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;

import javax.swing.SwingUtilities;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/** The default bodies run actions at once (reads and writes) or on the Swing thread / a common pool. */
public interface Application extends ComponentManager {
    default void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    default void invokeLater(Runnable runnable, ModalityState state) {
        SwingUtilities.invokeLater(runnable);
    }

    default Future<?> executeOnPooledThread(Runnable action) {
        return CompletableFuture.runAsync(action);
    }

    default void runWriteAction(Runnable action) {
        action.run();
    }

    default boolean isDispatchThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    default boolean isUnitTestMode() {
        return false;
    }
}
