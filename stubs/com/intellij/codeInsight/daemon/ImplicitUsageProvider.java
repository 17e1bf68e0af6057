// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

public interface ImplicitUsageProvider {
    boolean isImplicitUsage(PsiElement element);

    boolean isImplicitRead(PsiElement element);

    boolean isImplicitWrite(PsiElement element);
}
