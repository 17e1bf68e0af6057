/*
 * Builds a completion item for a policy method name that also appends the model class argument
 * when inserted. The item shows the method name with the gate icon, and its tail is the same ",
 * ClassName::class" text that getCodeToAdd inserts. The model FQN is listed for import so that the
 * short class name resolves.
 */
package com.selvotec.plugin.authorization.policies

import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.lookups.StringLookupWithCodeAddition
import icons.LaravelIcons

class ClassPolicyLookup(
    private val policyMethodName: String,
    quoteChar: Char,
    private val modelClassFqn: String,
) : StringLookupWithCodeAddition(policyMethodName, quoteChar) {
    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = policyMethodName
        presentation.icon = LaravelIcons.gate
        presentation.tailText = ", " + modelClassFqn.getClassNameFromFqn() + "::class"
    }

    override fun getCodeToAdd(): String {
        return ", " + modelClassFqn.getClassNameFromFqn() + "::class"
    }

    /**
     * Appends the model's short class name to the lookup string, so the same method offered for
     * two models gives two different strings.
     */
    override fun getLookupStringAddition(): String {
        return "__" + modelClassFqn.getClassNameFromFqn()
    }

    override val classFqnToImport: List<String> get() {
        return listOf(modelClassFqn)
    }
}
