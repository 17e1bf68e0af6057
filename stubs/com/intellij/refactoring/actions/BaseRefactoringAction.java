// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.refactoring.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;

public abstract class BaseRefactoringAction extends AnAction {
    protected abstract boolean isAvailableInEditorOnly();

    protected abstract boolean isEnabledOnElements(PsiElement[] elements);

    protected boolean isAvailableOnElementInEditorAndFile(PsiElement element, Editor editor, PsiFile file, DataContext context) {
        return true;
    }

    protected abstract RefactoringActionHandler getHandler(DataContext dataContext);

    /**
     * Empty here, unlike the platform action, which asks getHandler for a handler and invokes it.
     */
    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
