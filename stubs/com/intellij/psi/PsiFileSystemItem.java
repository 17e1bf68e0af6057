// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends NavigatablePsiElement {
    String getName();

    VirtualFile getVirtualFile();

    boolean isWritable();

    boolean isDirectory();

    @Override
    PsiFileSystemItem getParent();
}
