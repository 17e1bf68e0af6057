// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import java.util.Collection;

public interface PhpMultipleDeclarationFilter {
    <E extends PhpNamedElement> Collection<E> filter(PsiElement element, Collection<E> candidates);
}
