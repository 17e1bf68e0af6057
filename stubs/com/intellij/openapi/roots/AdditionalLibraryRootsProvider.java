// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.Collections;

public abstract class AdditionalLibraryRootsProvider {
    public Collection<SyntheticLibrary> getAdditionalProjectLibraries(Project project) {
        return Collections.emptyList();
    }
}
