// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;

public interface StringLiteralExpression extends PhpExpression, PsiLanguageInjectionHost {
    String getContents();

    TextRange getValueRange();

    boolean isSingleQuote();
}
