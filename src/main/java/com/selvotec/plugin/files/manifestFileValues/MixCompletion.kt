/*
 * Offers completion and go-to targets for keys read from mix-manifest.json through ManifestValues.
 * Both complete and getGotoTargets fetch keys through getMixKeysForParameters, which checks how
 * many arguments the call has. With one argument, completion lists every key and navigation
 * matches only keys without a path. When a second argument names a manifest path, only that path's
 * keys are offered.
 */
package com.selvotec.plugin.files.manifestFileValues

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.lorlalin.plugin_pack.strings.clearFileName

import icons.LaravelIcons

class MixCompletion: StringCompletion {

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> {
        val key = target.contents.clearFileName()
        return this.getMixKeysForParameters(context.project, context, true).filter { it.key == key }.map { it.element }
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val quote = target.quoteChar
        // With quote ' a key k that has path p is inserted as k', 'p, so the suggestion closes the
        // first string and fills in the second argument.
        val delimiter = "$quote, $quote"
        this.getMixKeysForParameters(context.project, context, false).forEach {
            set.addElement(SimpleLookup(
                if (it.path.isNotEmpty())
                    it.key + delimiter + it.path
                else it.key,
                LaravelIcons.mix
            ))
        }
    }

    private val keys = ManifestValues("mix-manifest.json")

    // With a second argument, only keys of the given manifest path are offered (with the path stripped)
    private fun getMixKeysForParameters(project: Project, context: CompletionContext, isGoTo: Boolean): List<ManifestValues.ManifestKey> {
        if (context.getParameterAmount() < 2) {
            return if (isGoTo) {
                this.keys.getAllKeys(project).filter { it.path.isEmpty() }
            } else this.keys.getAllKeys(project)
        }
        context.getParameter(1).getStringValue()?.value?.let {
            // A second argument that clearFileName cannot reduce gives no keys, and neither does a
            // non-string second argument at the end.
            val fileName = it.clearFileName() ?: return emptyList()
            // The copies get an empty path so that complete inserts only the key, since the path
            // is already typed as the second argument.
            return this.keys.getAllKeys(project).filter { entry -> entry.path == fileName }
                                                .map { entry -> ManifestValues.ManifestKey(entry.key, "", entry.element) }
        }
        return emptyList()
    }
}
