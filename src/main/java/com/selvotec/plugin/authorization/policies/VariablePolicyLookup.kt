/*
 * A completion item for a policy method bound to a PHP variable, displayed with the gate icon.
 */
package com.selvotec.plugin.authorization.policies

import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.selvotec.plugin.common.lookups.StringLookupWithCodeAddition
import icons.LaravelIcons

class VariablePolicyLookup(
    private val policyMethodName: String,
    quoteChar: Char,
    private val variableName: String
): StringLookupWithCodeAddition(policyMethodName, quoteChar) {
    override fun getCodeToAdd(): String = ", \$$variableName"
    override fun getLookupStringAddition(): String = "__$variableName"

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = policyMethodName
        presentation.icon = LaravelIcons.gate
        // The tail shows the same ", $name" fragment that getCodeToAdd returns, so the list
        // previews the added argument.
        presentation.tailText = ", \$$variableName"
    }
}
