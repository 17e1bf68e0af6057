// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class LocalQuickFixOnPsiElement implements LocalQuickFix {
    /**
     * Plain references: a deleted element still reaches invoke, whereas the platform's smart
     * pointers give null and the fix is skipped.
     */
    private final PsiElement startElement;
    private final PsiElement endElement;

    protected LocalQuickFixOnPsiElement(PsiElement element) {
        this(element, element);
    }

    public LocalQuickFixOnPsiElement(PsiElement startElement, PsiElement endElement) {
        this.startElement = startElement;
        this.endElement = endElement;
    }

    public abstract String getText();

    @Override
    public String getName() {
        return getText();
    }

    public PsiElement getStartElement() {
        return startElement;
    }

    @Override
    public final void applyFix(Project project, ProblemDescriptor descriptor) {
        if (startElement == null || endElement == null) return;
        invoke(project, startElement.getContainingFile(), startElement, endElement);
    }

    public abstract void invoke(Project project, PsiFile psiFile, PsiElement startElement, PsiElement endElement);
}
