// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;

public interface PsiFile extends PsiFileSystemItem {
    PsiDirectory getContainingDirectory();

    @Override
    PsiDirectory getParent();

    /**
     * This stub always returns this file, unlike IntelliJ, which returns the file a copy was made
     * from.
     */
    default PsiFile getOriginalFile() {
        return this;
    }

    FileViewProvider getViewProvider();

    FileType getFileType();

    @Override
    default void accept(PsiElementVisitor visitor) {
        visitor.visitFile(this);
    }
}
