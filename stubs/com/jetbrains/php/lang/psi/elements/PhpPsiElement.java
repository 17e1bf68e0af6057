// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.NavigatablePsiElement;

public interface PhpPsiElement extends NavigatablePsiElement {
    PhpPsiElement getFirstPsiChild();

    PhpPsiElement getNextPsiSibling();

    PhpPsiElement getPrevPsiSibling();
}
