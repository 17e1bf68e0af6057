// Stand-in for the host (terminal plug-in): only what the plug-in uses.
package org.jetbrains.plugins.terminal;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.terminal.ui.TerminalWidget;

import java.util.Set;

public abstract class TerminalToolWindowManager {
    public static TerminalToolWindowManager getInstance(Project project) {
        return project.getService(TerminalToolWindowManager.class);
    }

    public abstract Set<TerminalWidget> getTerminalWidgets();

    public abstract ToolWindow getToolWindow();

    public abstract TerminalWidget createShellWidget(String workingDirectory, String tabName, boolean requestFocus,
                                                     boolean deferSessionStartUntilUiShown);
}
