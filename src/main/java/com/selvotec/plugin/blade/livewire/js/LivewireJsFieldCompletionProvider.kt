/*
 * Supplies completion and go-to-declaration for a name written after a qualifier in JavaScript,
 * handing both jobs to WireCall. Each entry point climbs from the caret element to its parent
 * JSReferenceExpression and takes that expression's qualifier. WireCall.find then decides from the
 * qualifier and the Livewire settings whether the expression is handled. If any step yields
 * nothing, completion adds no items and go-to returns null.
 */
package com.selvotec.plugin.blade.livewire.js

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.GotoHandler
import com.lorlalin.plugin_pack.nullize

class LivewireJsFieldCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {
    override fun addCompletions(completionParameters: CompletionParameters, processingContext: ProcessingContext, set: CompletionResultSet) {
        // In $wire.fo with the caret after fo, the parent is the reference $wire.fo and its
        // qualifier $wire is what reaches WireCall.find.
        val referenceExpression = completionParameters.position.parent as? JSReferenceExpression ?: return

        val livewireSettings = LivewireSettings.getInstance(referenceExpression.project) ?: return
        // A reference with no qualifier, or one qualified by something other than a reference
        // expression, is not completed.
        val qualifierReferenceExpression = referenceExpression.qualifier as? JSReferenceExpression ?: return

        val wireCall = WireCall.find(qualifierReferenceExpression, livewireSettings) ?: return
        wireCall.addCompletions(set, livewireSettings)
    }

    /**
     * sourceElement is the name leaf under the reference, so its text is the field name handed to
     * getDeclarationTargets.
     */
    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val referenceExpression = sourceElement.parent as? JSReferenceExpression ?: return null
        val fieldName = sourceElement.text.nullize() ?: return null

        val livewireSettings = LivewireSettings.getInstance(referenceExpression.project) ?: return null
        if (!livewireSettings.enabled()) return null

        val qualifierReferenceExpression = referenceExpression.qualifier as? JSReferenceExpression ?: return null

        val wireCall = WireCall.find(qualifierReferenceExpression, livewireSettings) ?: return null
        return wireCall.getDeclarationTargets(fieldName)
    }
}
