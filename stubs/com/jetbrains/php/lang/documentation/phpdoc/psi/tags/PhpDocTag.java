// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;

public interface PhpDocTag extends PhpPsiElement, PhpTypedElement {
    String getName();

    String getTagValue();
}
