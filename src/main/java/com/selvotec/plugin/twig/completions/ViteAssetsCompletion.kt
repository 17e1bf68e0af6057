/*
 * Completes Vite asset entry points in Twig and navigates from an entry point to its targets. Both
 * paths delegate to ViteAssetCompletionData from the JS completions package.
 */
package com.selvotec.plugin.twig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.js.completions.ViteAssetCompletionData
import com.selvotec.plugin.twig.TwigCompletionContext
import com.lorlalin.plugin_pack.strings.clearFileName
import icons.LaravelIcons

class ViteAssetsCompletion : TwigCompletion {

    override fun complete(context: TwigCompletionContext, set: CompletionResultSet) {
        ViteAssetCompletionData.getStrings(context.settings).forEach {
            // Each entry carries its lookup string plus a gray hint text shown beside it.
            set.addElement(SimpleLookup(it.lookup, LaravelIcons.mix, it.grayText))
        }
    }

    override fun goTo(context: TwigCompletionContext): Array<PsiElement> {
        // The raw element text goes through clearFileName before the lookup, and a null target
        // list becomes an empty array.
        val entryPoint = context.element.text.clearFileName()
        return ViteAssetCompletionData.getGotoTargets(entryPoint, context.settings)?.toTypedArray() ?: emptyArray()
    }

    companion object {
        val INSTANCE = ViteAssetsCompletion()
    }
}
