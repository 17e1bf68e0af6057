// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiPolyVariantReference;
import java.util.Collection;

public interface PhpReference extends PhpExpression, PsiPolyVariantReference {
    String getName();

    String getFQN();

    String getSignature();

    Collection<? extends PhpNamedElement> resolveLocal();
}
