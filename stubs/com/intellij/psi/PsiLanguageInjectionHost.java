// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.model.psi.PsiExternalReferenceHost;

public interface PsiLanguageInjectionHost extends PsiExternalReferenceHost {
    boolean isValidHost();
}
