// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.highlighting;

import com.intellij.model.psi.PsiSymbolReference;

public interface PsiHighlightedReference extends PsiSymbolReference {
}
