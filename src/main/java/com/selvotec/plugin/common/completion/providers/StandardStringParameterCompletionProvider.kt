/*
 * A completion provider whose disabled hook always answers false, so every PHP string literal that
 * reaches it gets completions and go-to targets.
 */
package com.selvotec.plugin.common.completion.providers

import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion

class StandardStringParameterCompletionProvider(
    getCompletion: () -> StringInParameterListCompletion<out StringCompletion>,
) : BaseStringParameterCompletionProvider(getCompletion) {
    override fun disabled(element: StringLiteralExpression): Boolean = false
}
