// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.navigation;

import com.intellij.openapi.project.Project;

public interface ChooseByNameContributor {
    String[] getNames(Project project, boolean includeNonProjectItems);

    NavigationItem[] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems);
}
