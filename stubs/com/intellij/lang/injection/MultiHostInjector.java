// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.lang.injection;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface MultiHostInjector {
    void getLanguagesToInject(MultiHostRegistrar registrar, PsiElement context);

    List<? extends Class<? extends PsiElement>> elementsToInjectIn();
}
