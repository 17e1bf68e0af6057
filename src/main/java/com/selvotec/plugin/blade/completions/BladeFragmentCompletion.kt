/*
 * Completes and navigates Blade fragment names inside a string argument. It resolves the view
 * named by the enclosing parent view call and collects the string parameters of that view's
 * fragment directives. Completion offers the names that the duplicate finder does not report. Goto
 * returns the directive element whose name equals the string's contents.
 */
package com.selvotec.plugin.blade.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.jetbrains.php.blade.psi.BladeTokenTypes
import com.selvotec.plugin.blade.sections.collectBladeDirectiveStringParameters
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.views.viewName.ParentViewCallViewNameFetcher

class BladeFragmentCompletion(
    private val duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE,
) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val fragments = getFragments(context).map { it.first }

        // Names that the duplicate finder reports for this target are removed, so already-used
        // fragments are not offered again.
        for (fragment in fragments.minus(duplicateFinder.findDuplicates(target))) {
            set.addElement(SimpleLookup(fragment))
        }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        val content = target.contents
        // Only the first fragment with a matching name is used as the goto target, and null is
        // returned when none matches.
        val fragment = getFragments(context).firstOrNull { it.first == content }

        return fragment?.let { listOf(it.second) }
    }

    private fun getFragments(context: CompletionContext): List<Pair<String, PsiElement>> {
        // An empty list results when the view name, its file or its PSI file cannot be resolved.
        val view = ParentViewCallViewNameFetcher.INSTANCE.get(context) ?: return emptyList()
        val viewFile = context.settings.moduleSystem.projectViews.getViewFile(view) ?: return emptyList()

        val psiFile = PsiManager.getInstance(context.project).findFile(viewFile) ?: return emptyList()

        return collectBladeDirectiveStringParameters(psiFile, 10, setOf(BladeTokenTypes.FRAGMENT_DIRECTIVE))
            .map { it.second to it.first }
    }
}
