// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public abstract class ProjectLocator {
    public static ProjectLocator getInstance() {
        return ApplicationManager.getApplication().getService(ProjectLocator.class);
    }

    public abstract Collection<Project> getProjectsForFile(VirtualFile file);
}
