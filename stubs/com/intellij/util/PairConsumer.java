// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util;

@FunctionalInterface
public interface PairConsumer<T, U> {
    void consume(T t, U u);
}
