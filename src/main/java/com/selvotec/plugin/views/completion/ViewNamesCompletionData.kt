/*
 * Feeds view-name completion and navigation from the project's view registry, listing each known
 * view name once and resolving a chosen name to the PSI files of its views.
 */
package com.selvotec.plugin.views.completion

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionString

object ViewNamesCompletionData : CompletionData {
    override val name: String = "View file"

    override fun getStrings(context: CompletionContext): List<CompletionString> {
        // distinct() drops repeated names, so a view that appears under several roots is offered
        // once.
        return context.settings.moduleSystem.projectViews.allViews.distinct()
            .map { CompletionString(it) }
    }

    override fun getGotoTargets(s: String, context: CompletionContext): List<PsiElement> {
        val projectViews = context.settings.moduleSystem.projectViews
        val files = projectViews.getViewFiles(s)
        // Files the PSI manager cannot find are dropped, so the list may be shorter than the file
        // list or empty.
        return files.mapNotNull { PsiManager.getInstance(context.settings.project).findFile(it) }
    }
}
