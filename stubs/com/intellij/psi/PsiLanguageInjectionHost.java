// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
    boolean isValidHost();
}
