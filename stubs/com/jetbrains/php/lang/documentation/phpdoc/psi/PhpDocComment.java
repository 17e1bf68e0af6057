// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocPropertyTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import java.util.List;

public interface PhpDocComment extends PhpPsiElement {
    PhpDocTag[] getTagElementsByName(String tagName);

    List<PhpDocPropertyTag> getPropertyTags();

    PhpDocTag getVarTag();

    PsiElement getOwner();
}
