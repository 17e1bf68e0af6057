// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.psi.tree.IElementType;

public interface PsiComment extends PsiElement {
    IElementType getTokenType();

    @Override
    default void accept(PsiElementVisitor visitor) {
        visitor.visitComment(this);
    }
}
