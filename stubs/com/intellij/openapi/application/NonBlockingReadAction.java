// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.application;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.function.Consumer;

/** Runs the computation directly (there is no write lock to wait for in the stand-in). */
public final class NonBlockingReadAction<T> {
    private final Callable<? extends T> computation;
    private final Consumer<? super T> uiConsumer;

    NonBlockingReadAction(Callable<? extends T> computation, Consumer<? super T> uiConsumer) {
        this.computation = computation;
        this.uiConsumer = uiConsumer;
    }

    /**
     * The modality is ignored and the computation is never cancelled or restarted, unlike the
     * platform's, which reruns it after write actions.
     */
    public NonBlockingReadAction<T> finishOnUiThread(ModalityState state, Consumer<? super T> uiThreadAction) {
        return new NonBlockingReadAction<>(computation, uiThreadAction);
    }

    public T executeSynchronously() {
        try {
            return computation.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Future<T> submit(Executor backgroundThreadExecutor) {
        return CompletableFuture.supplyAsync(this::executeSynchronously, backgroundThreadExecutor).thenApply(result -> {
            if (uiConsumer != null) ApplicationManager.getApplication().invokeLater(() -> uiConsumer.accept(result));
            return result;
        });
    }
}
