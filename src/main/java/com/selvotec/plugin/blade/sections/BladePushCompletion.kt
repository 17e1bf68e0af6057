/*
 * Offers Blade stack names for completion and resolves a stack name to its stack directives. Names
 * come from string index keys under BladeChildTargetsSearch.INDEX_KEY that carry the "@stack|"
 * prefix. Navigation looks up the files indexed for one such key, then rescans each of those files
 * and its @extends chain for stack directives with a matching name.
 */
package com.selvotec.plugin.blade.sections

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getAllStringIndexKeys
import com.selvotec.plugin.common.helpers.getStringIndexKeyFiles
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.lorlalin.plugin_pack.nullize
import icons.LaravelIcons

class BladePushCompletion: StringCompletion {

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val index = context.project.getAllStringIndexKeys(BladeChildTargetsSearch.INDEX_KEY) { it.startsWith("@stack|") }
        for (key in index) {
            // The prefix is stripped for display, so the key "@stack|scripts" is offered as
            // scripts.
            set.addElement(SimpleLookup(key.removePrefix("@stack|"), LaravelIcons.blade))
        }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        val stackName = target.contents.nullize() ?: return null
        val index = context.project.getStringIndexKeyFiles(BladeChildTargetsSearch.INDEX_KEY,"@stack|$stackName")
        val result = index.flatMap { file ->
            val psi = context.settings.getProjectPsiFile(file) ?: return@flatMap emptyList()
            // Scans each file plus up to nine @extends ancestors; a file with no PSI adds nothing.
            collectBladeDirectiveStringParameters(psi, 10, stackTypes)
                .filter { it.second == stackName }
        }

        return result.map{ it.first }
    }
}
