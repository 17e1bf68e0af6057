// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector;

public final class PhpPostfixUtils {
    public static PostfixTemplateExpressionSelector selectorAllExpressionsWithCurrentOffset() {
        return null;
    }
}
