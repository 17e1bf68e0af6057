// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> {
    void consume(T t);
}
