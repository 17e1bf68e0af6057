// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class PsiManager {
    public static PsiManager getInstance(Project project) {
        return project.getService(PsiManager.class);
    }

    public abstract PsiFile findFile(VirtualFile file);

    public abstract PsiDirectory findDirectory(VirtualFile file);

    public abstract Project getProject();
}
