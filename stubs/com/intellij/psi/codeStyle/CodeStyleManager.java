// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** Formats nothing: code is kept as generated. */
public class CodeStyleManager {
    private static final CodeStyleManager INSTANCE = new CodeStyleManager();

    public static CodeStyleManager getInstance(Project project) {
        return INSTANCE;
    }

    public PsiElement reformat(PsiElement element, boolean canChangeWhiteSpacesOnly) {
        return element;
    }

    public PsiElement reformat(PsiElement element) {
        return element;
    }

    public PsiElement reformatRange(PsiElement element, int startOffset, int endOffset) {
        return element;
    }

    public PsiElement reformatRange(PsiElement element, int startOffset, int endOffset, boolean canChangeWhiteSpacesOnly) {
        return element;
    }
}
