// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import java.util.Collection;
import java.util.Collections;

public abstract class VariableImpl implements Variable {
    public static Collection<? extends PsiElement> collectDeclarations(PsiElement element, boolean b, PsiElement scope) {
        return Collections.emptyList();
    }
}
