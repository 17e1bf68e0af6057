// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

public interface RefactoringElementListener {
    void elementMoved(PsiElement newElement);

    void elementRenamed(PsiElement newElement);
}
