// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package org.jetbrains.concurrency;

import java.util.function.Function;

public interface Promise<T> {
    <R> Promise<R> then(Function<? super T, ? extends R> done);
}
