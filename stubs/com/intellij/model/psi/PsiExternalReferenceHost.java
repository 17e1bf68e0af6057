// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.model.psi;

import com.intellij.psi.PsiElement;

public interface PsiExternalReferenceHost extends PsiElement {
}
