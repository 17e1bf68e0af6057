// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.actionsOnSave;

import com.intellij.openapi.project.Project;

public class ActionOnSaveContext {
    private final Project project;

    public ActionOnSaveContext(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
