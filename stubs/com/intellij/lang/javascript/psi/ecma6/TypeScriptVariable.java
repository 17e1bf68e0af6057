// Stand-in for the host (JavaScript plug-in): only what the plug-in uses.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

public interface TypeScriptVariable extends PsiElement {
    String getName();
}
