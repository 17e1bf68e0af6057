// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public abstract class ToolWindowManager {
    public static ToolWindowManager getInstance(Project project) {
        return project.getService(ToolWindowManager.class);
    }

    public abstract ToolWindow getToolWindow(String id);
}
