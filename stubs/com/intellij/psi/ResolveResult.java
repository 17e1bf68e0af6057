// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

public interface ResolveResult {
    PsiElement getElement();
}
