/*
 * Supplies view names for completion and resolves a typed view name to its files for go-to
 * navigation, reading both from the project views of the module system in the settings.
 */
package com.selvotec.plugin.views

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import icons.LaravelIcons

class ViewsFileNameCompletion : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // distinct keeps one lookup per view name even when allViews repeats a name.
        context.settings.moduleSystem.projectViews.allViews.distinct().forEach {
            set.addElement(SimpleLookup(it, LaravelIcons.view))
        }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        // Names with no loadable PSI file are dropped, and an empty result turns into null.
        return context.settings.moduleSystem.projectViews.getViewFiles(target.contents)
            .mapNotNull { PsiManager.getInstance(context.project).findFile(it) }
            .ifEmpty { null }
    }

    companion object {
        val INSTANCE = ViewsFileNameCompletion()
    }
}
