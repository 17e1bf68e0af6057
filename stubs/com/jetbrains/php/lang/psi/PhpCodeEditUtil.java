// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpClass;

public class PhpCodeEditUtil {
    public static <T extends PsiElement> T insertClassMember(PhpClass phpClass, T member) {
        return (T) phpClass.add(member);
    }

    public static PsiElement replace(PsiElement element, PsiElement replacement) {
        return element.replace(replacement);
    }
}
