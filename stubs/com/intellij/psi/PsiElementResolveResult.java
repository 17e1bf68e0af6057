// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

public class PsiElementResolveResult implements ResolveResult {
    private final PsiElement element;

    public PsiElementResolveResult(PsiElement element) {
        this.element = element;
    }

    @Override
    public PsiElement getElement() {
        return element;
    }
}
