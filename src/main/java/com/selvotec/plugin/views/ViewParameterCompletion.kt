/*
 * Offers view-variable names as completions inside a view-parameter string. The fetcher finds the
 * view name from the context, and the project's view registry maps that name to a file. The file's
 * non-declared variables, minus keys already present in the array, become lookup elements.
 * Navigation targets come from the StringCompletion default.
 */
package com.selvotec.plugin.views

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.selvotec.plugin.blade.variables.getAllViewVariables
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.views.viewName.ViewNameFetcher

class ViewParameterCompletion(
    private val lookupElementFactory: StringLiteralLookupElementFactory,
    private val viewNameFetcher: ViewNameFetcher
) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Each lookup step stops silently with no suggestions when it finds nothing: no view name,
        // no view file for that name, or no PSI file for it.
        val viewName = viewNameFetcher.get(context) ?: return
        val viewFile = context.settings.moduleSystem.projectViews.getViewFile(viewName) ?: return
        val file = PsiManager.getInstance(context.project).findFile(viewFile) ?: return
        // Only the nonDeclared set of the view's variables is offered here.
        val variables = file.getAllViewVariables().nonDeclared
        // Offer only variables that are not already passed as array keys
        (variables - ArrayKeysDuplicateFinder.INSTANCE.findDuplicates(target)).forEach {
            set.addElement(lookupElementFactory.create(it, target))
        }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        return super.getGotoTargets(context, target)
    }
}
