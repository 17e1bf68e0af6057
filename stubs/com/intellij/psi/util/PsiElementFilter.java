// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

public interface PsiElementFilter {
    boolean isAccepted(PsiElement element);
}
