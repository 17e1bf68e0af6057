// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.ParameterList;

public abstract class ParameterListImpl implements ParameterList {
    /** The name identifier of a named argument (`name: value`), or null. */
    public static PsiElement getNameIdentifier(PsiElement argument) {
        return null;
    }
}
