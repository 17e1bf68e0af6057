// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vfs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public final class VirtualFileUtil {
    public static VirtualFile findFile(VirtualFile file, String relativePath) {
        VirtualFile found = file.findFileByRelativePath(relativePath);
        return found != null && !found.isDirectory() ? found : null;
    }

    public static VirtualFile findDirectory(VirtualFile file, String relativePath) {
        VirtualFile found = file.findFileByRelativePath(relativePath);
        return found != null && found.isDirectory() ? found : null;
    }

    public static PsiFile findPsiFile(VirtualFile file, Project project) {
        return PsiManager.getInstance(project).findFile(file);
    }
}
