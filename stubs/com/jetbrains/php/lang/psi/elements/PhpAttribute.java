// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface PhpAttribute extends PhpPsiElement, ParameterListOwner {
    String getFQN();

    String getName();

    ClassReference getClassReference();

    PsiElement getOwner();
}
