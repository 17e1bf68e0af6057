// Stand-in for the host (JSON plug-in): only what the plug-in uses.
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonStringLiteral extends PsiElement {
    /** The text without the quotes, unescaped. */
    String getValue();
}
