// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package org.jetbrains.ide;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PooledThreadExecutor {
    public static final ExecutorService INSTANCE = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "pooled thread");
        thread.setDaemon(true);
        return thread;
    });
}
