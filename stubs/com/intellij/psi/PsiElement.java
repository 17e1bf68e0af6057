// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public interface PsiElement {
    Project getProject();

    PsiElement getParent();

    PsiFile getContainingFile();

    String getText();

    default PsiElement add(PsiElement element) {
        throw new UnsupportedOperationException();
    }
}
