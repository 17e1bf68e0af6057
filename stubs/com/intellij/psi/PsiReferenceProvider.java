// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.util.ProcessingContext;

public abstract class PsiReferenceProvider {
    public abstract PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context);
}
