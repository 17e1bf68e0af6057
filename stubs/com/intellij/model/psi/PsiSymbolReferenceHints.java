// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.model.psi;

public interface PsiSymbolReferenceHints {
}
