// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

public interface Parameter extends PhpNamedElement {
    PsiElement getDefaultValue();

    String getDefaultValuePresentation();

    PhpType getLocalType();

    boolean isVariadic();

    boolean isPassByRef();

    boolean isOptional();

    boolean isPromotedField();

    PhpDocParamTag getDocTag();
}
