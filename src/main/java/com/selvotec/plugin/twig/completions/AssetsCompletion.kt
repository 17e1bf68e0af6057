/*
 * Offers the asset files from the settings as completions and resolves typed asset paths to files
 * under the configured public directory.
 */
package com.selvotec.plugin.twig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.files.AssetCompletion
import com.selvotec.plugin.twig.TwigCompletionContext
import icons.LaravelIcons

class AssetsCompletion : TwigCompletion {
    private val pluginCompletion = AssetCompletion()

    override fun complete(context: TwigCompletionContext, set: CompletionResultSet) {
        pluginCompletion.getAllAssetFiles(context.settings).forEach {
            set.addElement(SimpleLookup(it, LaravelIcons.mix))
        }
    }

    override fun goTo(context: TwigCompletionContext): Array<PsiElement>? {
        // The text is normalised before joining. For example `\css//app.css` becomes
        // `/css//app.css`, then `/css/app.css`, then `css/app.css`, and is looked up as
        // `<publicDirectory>/css/app.css`. A missing file yields null.
        val path = canonizeFilePath(context.element.text)
        val projectPsiFile = context.settings.getProjectPsiFile("${context.settings.state.publicDirectory}/$path") ?: return null
        return arrayOf(projectPsiFile)
    }

    companion object {
        fun canonizeFilePath(path: String): String = path.replace("\\", "/")
            .replace("/+".toRegex(), "/")
            .trimStart('/')

        /**
         * Shared instance so that callers need not build new handlers.
         */
        val INSTANCE = AssetsCompletion()
    }
}
