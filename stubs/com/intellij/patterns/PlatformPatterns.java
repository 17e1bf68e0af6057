// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public class PlatformPatterns {
    public static PsiElementPattern.Capture<PsiElement> psiElement() {
        return psiElement(PsiElement.class);
    }

    public static <T extends PsiElement> PsiElementPattern.Capture<T> psiElement(Class<T> aClass) {
        return new PsiElementPattern.Capture<>(aClass);
    }

    public static VirtualFilePattern virtualFile() {
        return new VirtualFilePattern();
    }
}
