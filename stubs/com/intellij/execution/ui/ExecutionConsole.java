// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public interface ExecutionConsole extends Disposable {
    JComponent getComponent();
}
