// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

public interface RefactoringElementListenerProvider {
    RefactoringElementListener getListener(PsiElement element);
}
