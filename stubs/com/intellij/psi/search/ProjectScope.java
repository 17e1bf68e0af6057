// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public final class ProjectScope {
    private ProjectScope() {
    }

    public static GlobalSearchScope getProjectScope(Project project) {
        return GlobalSearchScope.projectScope(project);
    }
}
