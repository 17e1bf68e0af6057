// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.project.Project;

public class WizardContext {
    private final Project project;

    public WizardContext(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
