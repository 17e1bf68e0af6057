// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

public interface PhpTypeDeclaration extends PhpPsiElement, PhpTypedElement {
    PhpType getDeclaredType();
}
