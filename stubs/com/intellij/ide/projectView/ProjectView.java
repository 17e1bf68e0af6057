// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.projectView;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class ProjectView {
    public static ProjectView getInstance(Project project) {
        return project.getService(ProjectView.class);
    }

    public abstract void select(Object element, VirtualFile file, boolean requestFocus);
}
