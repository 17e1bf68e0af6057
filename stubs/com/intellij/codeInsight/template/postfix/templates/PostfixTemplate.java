// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;

public abstract class PostfixTemplate {
    private final String presentableName;
    private final String example;

    protected PostfixTemplate(String name, String example) {
        this.presentableName = name;
        this.example = example;
    }

    public abstract boolean isApplicable(PsiElement context, Document copyDocument, int newOffset);
}
