/*
 * Offers each Passport scope from LaravelPassportScopes as a completion string with its
 * description, and maps a chosen scope to its definition for navigation, both using the context's
 * settings.
 */
package com.selvotec.plugin.packages.passport

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionString

object LaravelPassportScopeCompletionData : CompletionData {
    override val name: String = "Passport scope"

    /**
     * A scope with no description gets an empty string, so it is still listed.
     */
    override fun getStrings(context: CompletionContext): List<CompletionString> = LaravelPassportScopes.getAllScopes(context.settings)
        .map { CompletionString(it.name, it.description ?: "") }

    override fun getGotoTargets(s: String, context: CompletionContext): List<PsiElement> {
        // listOfNotNull drops a null lookup, so an unknown scope yields an empty list.
        return listOfNotNull(LaravelPassportScopes.getDefinitionElement(context.settings, s))
    }
}
