/*
 * Offers authorization gate names as completion items inside Twig templates and resolves a gate
 * name back to its declaring element. Completion merges three sources: CustomMethods.authGates,
 * the allMethods of the configured policies provider and the additionalGates from the dynamic
 * config.
 */
package com.selvotec.plugin.twig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.twig.TwigCompletionContext
import icons.LaravelIcons

class TwigGateNamesCompletion : TwigCompletion {
    override fun complete(context: TwigCompletionContext, set: CompletionResultSet) {
        // The three sources can overlap, so distinct() drops repeated names before each survivor
        // becomes one lookup with the gate icon.
        CustomMethods.authGates.getAllValues(context.project)
            .plus(context.settings.authorization.getPoliciesProvider(context.settings).allMethods)
            .plus(context.settings.dynamicConfig.additionalGates)
            .distinct()
            .forEach {
                set.addElement(SimpleLookup(it, LaravelIcons.gate))
            }
    }

    override fun goTo(context: TwigCompletionContext): Array<PsiElement>? {
        // Only CustomMethods.authGates is searched, so a name that came from policies or
        // additionalGates completes but yields null here, meaning no navigation target.
        return CustomMethods.authGates.getElement(context.project, context.element.text)?.let {
            arrayOf(it)
        }
    }

    companion object {
        val INSTANCE = TwigGateNamesCompletion()
    }
}
