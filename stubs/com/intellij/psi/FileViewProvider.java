// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.lang.Language;

public interface FileViewProvider {
    PsiFile getPsi(Language language);
}
