// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.application;

import java.util.concurrent.Callable;

public final class ReadAction {
    public static <T> NonBlockingReadAction<T> nonBlocking(Callable<? extends T> task) {
        return new NonBlockingReadAction<>(task, null);
    }
}
