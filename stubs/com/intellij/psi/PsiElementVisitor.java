// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.psi.templateLanguages.OuterLanguageElement;

public abstract class PsiElementVisitor {
    public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() {
    };

    public void visitElement(PsiElement element) {
    }

    public void visitFile(PsiFile file) {
        visitElement(file);
    }

    public void visitWhiteSpace(PsiWhiteSpace space) {
        visitElement(space);
    }

    public void visitComment(PsiComment comment) {
        visitElement(comment);
    }

    public void visitOuterLanguageElement(OuterLanguageElement element) {
        visitElement(element);
    }
}
