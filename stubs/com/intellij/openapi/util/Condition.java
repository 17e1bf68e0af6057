// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Condition<T> {
    boolean value(T t);
}
