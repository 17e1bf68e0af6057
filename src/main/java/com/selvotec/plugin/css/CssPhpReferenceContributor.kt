/*
 * Registers the PHP string-literal reference provider that serves the CSS class completions built
 * in Css.
 */
package com.selvotec.plugin.css

import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.providers.StandardStringParameterReferenceProvider
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition

class CssPhpReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        // Reading Css.references inside the lambda defers building its lazy value until the
        // provider calls the lambda.
        registrar.registerReferenceProvider(
            LaravelIdeaEnabledCondition.baseCondition(StringLiteralExpression::class.java),
            StandardStringParameterReferenceProvider { Css.references }
        )
    }
}
