// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
    @Override
    default void accept(PsiElementVisitor visitor) {
        visitor.visitWhiteSpace(this);
    }
}
