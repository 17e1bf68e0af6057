/*
 * A reference provider whose disabled hook always answers false, so every PHP string literal
 * passed in is resolved through the shared completion definition.
 */
package com.selvotec.plugin.common.completion.providers

import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class StandardStringParameterReferenceProvider(
    getCompletion: () -> StringInParameterListCompletion<out StringReferences>,
) : BaseStringParameterReferenceProvider(getCompletion) {
    override fun disabled(element: StringLiteralExpression): Boolean = false
}
