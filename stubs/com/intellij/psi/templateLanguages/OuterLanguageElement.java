// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

public interface OuterLanguageElement extends PsiElement {
    @Override
    default void accept(PsiElementVisitor visitor) {
        visitor.visitOuterLanguageElement(this);
    }
}
