// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

public interface PhpFile extends PsiFile, PhpPsiElement {
    @Override
    PsiDirectory getParent();
}
