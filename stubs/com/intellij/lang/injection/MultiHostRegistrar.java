// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.lang.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;

public interface MultiHostRegistrar {
    MultiHostRegistrar startInjecting(Language language);

    MultiHostRegistrar addPlace(String prefix, String suffix, PsiLanguageInjectionHost host, TextRange rangeInsideHost);

    void doneInjecting();
}
