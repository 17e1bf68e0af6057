// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public abstract class PhpStringBasedPostfixTemplate extends PostfixTemplate {
    /**
     * Never read here; the real class picks the expression with it.
     */
    private final PostfixTemplateExpressionSelector selector;

    protected PhpStringBasedPostfixTemplate(String name, String example, PostfixTemplateExpressionSelector selector) {
        super(name, example);
        this.selector = selector;
    }

    public abstract @Nullable String getTemplateString(PsiElement element);
}
