// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public interface FileContent {
    VirtualFile getFile();

    String getFileName();

    Project getProject();

    PsiFile getPsiFile();
}
