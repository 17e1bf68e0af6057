// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;

@FunctionalInterface
public interface AnActionButtonUpdater {
    boolean isEnabled(AnActionEvent e);
}
