// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.util;

public interface ThrowableComputable<T, E extends Throwable> {
    T compute() throws E;
}
