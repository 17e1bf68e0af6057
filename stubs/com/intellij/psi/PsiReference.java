// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public interface PsiReference {
    PsiReference[] EMPTY_ARRAY = new PsiReference[0];

    PsiElement getElement();

    TextRange getRangeInElement();

    PsiElement resolve();

    String getCanonicalText();

    PsiElement handleElementRename(String newElementName);

    PsiElement bindToElement(PsiElement element);

    boolean isReferenceTo(PsiElement element);

    default Object[] getVariants() {
        return new Object[0];
    }

    boolean isSoft();
}
