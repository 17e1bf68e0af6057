// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
    public ProcessCanceledException() {
    }

    public ProcessCanceledException(Throwable cause) {
        super(cause);
    }
}
