/*
 * Supplies Blade component names inside PHP strings. Navigation resolves the string's contents to
 * component sources, and completion offers the full set of component tag lookups.
 */
package com.selvotec.plugin.blade.components

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

class BladeComponentStringCompletion : StringCompletion {

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> {
        return context.settings.laravel7BladeComponents.getBladeComponentSources(target.contents, null)
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // The lookups do not depend on the target; the result set narrows them by the text already
        // typed.
        val lookups = context.settings.laravel7BladeComponents.getTagLookups("")
        set.addAllElements(lookups)
    }
}
