/*
 * Provides the power-joins string-argument completions from PowerJoinCompletions, and switches
 * itself off unless the package service exists and is enabled.
 */
package com.selvotec.plugin.packages.power_joins

import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.providers.BaseStringParameterCompletionProvider

object PowerJoinStringParameterCompletionProvider : BaseStringParameterCompletionProvider({
    PowerJoinCompletions.completions
}) {
    override fun disabled(element: StringLiteralExpression): Boolean {
        return element.project.getService(LaravelPowerJoinsPackage::class.java)?.enabled() != true
    }
}
