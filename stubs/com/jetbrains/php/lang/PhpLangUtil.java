// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import org.jetbrains.annotations.Nullable;

public final class PhpLangUtil {
    public static boolean isThisReference(@Nullable PsiElement element) {
        return element instanceof Variable && "this".equals(((Variable) element).getName());
    }
}
