// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.codeInsight;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import org.jetbrains.annotations.Nullable;
import java.util.Collections;
import java.util.List;

public final class PhpCodeInsightUtil {
    public static @Nullable PhpPsiElement findScopeForUseOperator(PsiElement element) {
        return null;
    }

    public static List<PhpUseList> collectImports(PhpPsiElement scope) {
        return Collections.emptyList();
    }
}
