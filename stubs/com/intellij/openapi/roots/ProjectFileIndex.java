// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface ProjectFileIndex {
    static ProjectFileIndex getInstance(Project project) {
        return project.getService(ProjectFileIndex.class);
    }

    boolean isExcluded(VirtualFile file);
}
