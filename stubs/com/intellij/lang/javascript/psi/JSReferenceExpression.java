// Stand-in for the host (JavaScript plug-in): only what the plug-in uses.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSReferenceExpression extends JSExpression {
    String getReferenceName();

    JSExpression getQualifier();

    PsiElement resolve();
}
