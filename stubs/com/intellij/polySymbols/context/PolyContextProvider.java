// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.polySymbols.context;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface PolyContextProvider {
    default boolean isForbidden(VirtualFile contextFile, Project project) {
        return false;
    }
}
