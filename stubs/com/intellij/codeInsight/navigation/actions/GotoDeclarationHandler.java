// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.navigation.actions;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

public interface GotoDeclarationHandler {
    PsiElement[] getGotoDeclarationTargets(PsiElement sourceElement, int offset, Editor editor);
}
