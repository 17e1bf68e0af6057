// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;

public interface PhpNamedElement extends PhpPsiElement, PhpTypedElement {
    String getName();

    PsiElement setName(String name);

    String getFQN();

    PsiElement getNameIdentifier();

    PhpDocComment getDocComment();

    boolean isDeprecated();
}
