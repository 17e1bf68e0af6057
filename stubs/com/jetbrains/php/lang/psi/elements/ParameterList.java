// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface ParameterList extends PhpPsiElement {
    PsiElement[] getParameters();

    PsiElement getParameter(int index);
}
