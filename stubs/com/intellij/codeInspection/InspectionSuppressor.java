// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public interface InspectionSuppressor {
    boolean isSuppressedFor(PsiElement element, String toolId);

    SuppressQuickFix[] getSuppressActions(PsiElement element, String toolId);
}
