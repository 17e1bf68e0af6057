// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

public interface PsiDirectory extends PsiFileSystemItem {
    PsiDirectory[] getSubdirectories();

    PsiFile[] getFiles();

    PsiFile findFile(String name);

    PsiDirectory findSubdirectory(String name);

    PsiDirectory createSubdirectory(String name);

    @Override
    PsiDirectory getParent();
}
