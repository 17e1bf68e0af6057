// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.Function;

public abstract class FunctionImpl implements Function {
    public static boolean isShortArrowFunction(Function function) {
        return false;
    }

    public static PsiElement getShortArrowFunctionArgument(Function function) {
        return null;
    }
}
