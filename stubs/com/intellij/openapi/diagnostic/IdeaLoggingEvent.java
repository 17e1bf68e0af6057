// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.diagnostic;

public class IdeaLoggingEvent {
    private final String message;
    private final Throwable throwable;

    public IdeaLoggingEvent(String message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
