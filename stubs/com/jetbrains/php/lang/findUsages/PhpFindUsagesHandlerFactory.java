// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.findUsages;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public class PhpFindUsagesHandlerFactory {
    public PhpFindUsagesHandlerFactory(Project project) {
    }

    /**
     * Always null, unlike the PHP plug-in.
     */
    public @Nullable FindUsagesHandler createFindUsagesHandler(PsiElement element, boolean forHighlightUsages) {
        return null;
    }
}
