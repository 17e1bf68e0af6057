// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners are called synchronously on the caller's thread; unlike the platform, each
 * destroyProcess call notifies again and runs destroyProcessImpl again, with no guard against a
 * repeat.
 */
public abstract class ProcessHandler {
    private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean started;
    private volatile boolean terminated;

    protected abstract void destroyProcessImpl();

    protected abstract void detachProcessImpl();

    public abstract boolean detachIsDefault();

    public abstract OutputStream getProcessInput();

    public void addProcessListener(ProcessListener listener) {
        listeners.add(listener);
    }

    public void startNotify() {
        started = true;
        for (ProcessListener l : listeners) l.startNotified(new ProcessEvent(this));
    }

    public boolean isStartNotified() {
        return started;
    }

    public void destroyProcess() {
        for (ProcessListener l : listeners) l.processWillTerminate(new ProcessEvent(this), true);
        destroyProcessImpl();
    }

    public boolean isProcessTerminated() {
        return terminated;
    }

    public void notifyTextAvailable(String text, Key<?> outputType) {
        for (ProcessListener l : listeners) l.onTextAvailable(new ProcessEvent(this, text), outputType);
    }

    protected void notifyProcessTerminated(int exitCode) {
        terminated = true;
        for (ProcessListener l : listeners) l.processTerminated(new ProcessEvent(this, exitCode));
    }
}
