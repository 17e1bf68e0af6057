/*
 * Provides navigation for Blade yield names by delegating to findAllChildSections with the
 * completion target; no completion method is overridden here.
 */
package com.selvotec.plugin.blade.sections

import com.intellij.psi.PsiElement
import com.selvotec.plugin.blade.findAllChildSections
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

class BladeYieldCompletion: StringCompletion {

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        return findAllChildSections(target)
    }
}
