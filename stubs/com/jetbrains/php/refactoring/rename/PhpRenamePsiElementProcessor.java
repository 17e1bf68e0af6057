// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.refactoring.rename;

import com.intellij.psi.PsiElement;
import java.util.Map;

public class PhpRenamePsiElementProcessor {
    public boolean canProcessElement(PsiElement element) {
        return false;
    }

    public void prepareRenaming(PsiElement element, String newName, Map<PsiElement, String> allRenames) {
    }
}
