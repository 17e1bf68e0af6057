// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;

public abstract class PsiReferenceRegistrar {
    public abstract void registerReferenceProvider(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider);
}
