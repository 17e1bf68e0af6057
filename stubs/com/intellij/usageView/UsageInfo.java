// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public class UsageInfo {
    private final PsiElement element;

    public UsageInfo(PsiElement element) {
        this.element = element;
    }

    public UsageInfo(PsiReference reference) {
        this(reference.getElement());
    }

    public PsiElement getElement() {
        return element;
    }
}
