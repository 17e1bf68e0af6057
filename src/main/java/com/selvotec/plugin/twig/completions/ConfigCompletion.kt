/*
 * Completes config keys from the settings' config lookups, showing each key with its gray text.
 * Navigation resolves the element's text to a config element.
 */
package com.selvotec.plugin.twig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.twig.TwigCompletionContext
import icons.LaravelIcons

class ConfigCompletion : TwigCompletion {
    override fun complete(context: TwigCompletionContext, set: CompletionResultSet) {
        set.addAllElements(
            context.settings.config.getAllConfigLookups()
                .map { SimpleLookup(it.lookup, LaravelIcons.config, it.grayText) }
        )
    }

    override fun goTo(context: TwigCompletionContext): Array<PsiElement>? {
        val config = context.settings.config
        // Wraps the single match in an array, or returns null when no element is found.
        return config.getConfigElement(context.element.text)?.let { arrayOf(it) }
    }

    companion object {
        val INSTANCE = ConfigCompletion()
    }
}
