// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface PhpEnumCase extends PhpClassMember {
    /** The backing value of `case X = 'x';`, or null for a pure case. */
    PsiElement getExpression();
}
