/*
 * Hands the getCompletions factory to the base string-parameter provider, and turns off whenever
 * the project has no enabled LaravelPassportPackage.
 */
package com.selvotec.plugin.packages.passport

import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.providers.BaseStringParameterCompletionProvider
import com.selvotec.plugin.packages.getPackageIfEnabled

object LaravelPassportScopeCompletionProvider : BaseStringParameterCompletionProvider(
    getCompletions
) {
    override fun disabled(element: StringLiteralExpression) = element.project.getPackageIfEnabled(
        LaravelPassportPackage::class.java
    ) == null
}
