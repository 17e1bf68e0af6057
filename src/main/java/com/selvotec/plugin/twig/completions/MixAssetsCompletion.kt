/*
 * Completes asset keys read from mix-manifest.json and navigates from an asset path to the file
 * under the configured public directory.
 */
package com.selvotec.plugin.twig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.files.manifestFileValues.ManifestValues
import com.selvotec.plugin.twig.TwigCompletionContext
import icons.LaravelIcons

class MixAssetsCompletion(private val keyFile: ManifestValues = ManifestValues("mix-manifest.json")) : TwigCompletion {

    override fun complete(context: TwigCompletionContext, set: CompletionResultSet) {
        // Only the key of each manifest entry is shown, with the mix icon.
        getKeys(context.project).forEach { set.addElement(SimpleLookup(it.key, LaravelIcons.mix)) }
    }

    override fun goTo(context: TwigCompletionContext): Array<PsiElement>? {
        val originalText = context.element.text
        val rawText = AssetsCompletion.canonizeFilePath(originalText)
        // The canonized path is joined to the public directory; for example, "public" and
        // "js/app.js" give "public/js/app.js", and a missing file yields null.
        val file = context.settings.getProjectPsiFile("${context.settings.state.publicDirectory}/${rawText}") ?: return null
        return arrayOf(file)
    }

    /**
     * Entries are rebuilt as ManifestKey with an empty second value, keeping only the key and
     * element.
     */
    private fun getKeys(project: Project) = keyFile.getAllKeys(project).map { ManifestValues.ManifestKey(it.key, "", it.element) }

    companion object {
        val INSTANCE = MixAssetsCompletion()
    }
}
