/*
 * Completes view names in Twig templates from the module system's project views and resolves a
 * view name to its files. Completion deduplicates the whole view list, while navigation turns each
 * matching file into a PSI file through PsiManager.
 */
package com.selvotec.plugin.twig.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.twig.TwigCompletionContext
import icons.LaravelIcons

class ViewNamesCompletion : TwigCompletion {
    override fun complete(context: TwigCompletionContext, set: CompletionResultSet) {
        context.settings.moduleSystem.projectViews.allViews.distinct().forEach {
            set.addElement(SimpleLookup(it, LaravelIcons.view))
        }
    }

    override fun goTo(context: TwigCompletionContext): Array<PsiElement>? {
        // One name may map to several files, and any that PsiManager cannot load are dropped by
        // mapNotNull.
        val files = context.settings.moduleSystem.projectViews.getViewFiles(context.element.text).mapNotNull {
            PsiManager.getInstance(context.project).findFile(it)
        }
        // Gives null instead of an empty array when nothing resolved.
        return files.takeIf { it.isNotEmpty() }?.toTypedArray()
    }

    companion object {
        val INSTANCE = ViewNamesCompletion()
    }
}
