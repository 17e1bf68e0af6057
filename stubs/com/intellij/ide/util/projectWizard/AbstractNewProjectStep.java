// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.project.Project;

public class AbstractNewProjectStep {
    /** Whether the project was just created by the new project wizard; the stand-in creates none. */
    public static boolean created(Project project) {
        return false;
    }
}
