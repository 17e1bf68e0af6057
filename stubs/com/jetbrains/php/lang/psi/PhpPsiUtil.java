// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.openapi.util.Condition;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Each method returns null or an empty list, unlike PhpStorm's, which searches the given PSI.
 */
public class PhpPsiUtil {
    public static <T extends PsiElement> List<T> getChildren(PsiElement element, Condition<? super PsiElement> condition) {
        return new ArrayList<>();
    }

    public static PhpDocComment getDocCommentFor(PsiElement element) {
        return null;
    }

    public static Collection<PhpClass> findAllClasses(PsiFile file) {
        return new ArrayList<>();
    }

    public static <T extends PsiElement> T getParentOfClass(PsiElement element, Class<T> aClass) {
        return null;
    }

    public static PsiElement getNextSiblingIgnoreWhitespace(PsiElement element, boolean strict) {
        return null;
    }
}
