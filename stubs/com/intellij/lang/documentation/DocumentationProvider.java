// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface DocumentationProvider {
    default List<String> getUrlFor(PsiElement element, PsiElement originalElement) {
        return null;
    }
}
