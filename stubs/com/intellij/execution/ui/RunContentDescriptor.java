// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

import javax.swing.JComponent;

/**
 * Unlike the platform class, this stub is not Disposable and has no getter for the stored console.
 */
public class RunContentDescriptor {
    private final ExecutionConsole executionConsole;
    private ProcessHandler processHandler;
    private final JComponent component;
    private final String displayName;
    private boolean activateToolWindowWhenAdded = true;
    private boolean selectContentWhenAdded = true;

    public RunContentDescriptor(ExecutionConsole executionConsole, ProcessHandler processHandler, JComponent component, String displayName) {
        this.executionConsole = executionConsole;
        this.processHandler = processHandler;
        this.component = component;
        this.displayName = displayName;
    }

    public ProcessHandler getProcessHandler() {
        return processHandler;
    }

    public void setProcessHandler(ProcessHandler processHandler) {
        this.processHandler = processHandler;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isActivateToolWindowWhenAdded() {
        return activateToolWindowWhenAdded;
    }

    public void setActivateToolWindowWhenAdded(boolean value) {
        activateToolWindowWhenAdded = value;
    }

    public boolean isSelectContentWhenAdded() {
        return selectContentWhenAdded;
    }

    public void setSelectContentWhenAdded(boolean value) {
        selectContentWhenAdded = value;
    }
}
