/*
 * Offers completion and go-to-declaration for the string literal passed as the first argument of a
 * `.get(...)` or `.set(...)` call on a reference expression. Both entry points climb from the
 * literal to the call's receiver with getReference, fetch the project's LivewireSettings, and hand
 * the receiver to WireCall.find, which yields a result only when the receiver chain starts at
 * `$wire`. Completion asks for fields only, so component methods are not offered.
 */
package com.selvotec.plugin.blade.livewire.js

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.lang.javascript.psi.JSArgumentList
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.GotoHandler

class LivewireJsMethodParameterCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {

    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        set: CompletionResultSet
    ) {
        // The parent of the original token is expected to be the string literal being typed.
        val element = completionParameters.originalPosition?.parent
        val callLiteral = (element as? JSLiteralExpression) ?: return
        val callReference = getReference(callLiteral) ?: return
        val livewireSettings = LivewireSettings.getInstance(callReference.project) ?: return

        WireCall.find(callReference, livewireSettings)?.addCompletions(set, livewireSettings, WireCall.Complete.ONLY_FIELDS)
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val callLiteral = sourceElement.parent as? JSLiteralExpression ?: return null
        // Non-string literals have no string value, so nothing is resolved for them.
        val fieldName = callLiteral.stringValue ?: return null

        val callReference = getReference(callLiteral) ?: return null
        val livewireSettings = LivewireSettings.getInstance(callReference.project) ?: return null

        return WireCall.find(callReference, livewireSettings)?.getDeclarationTargets(fieldName)
    }

    private fun getReference(callLiteral: JSLiteralExpression): JSReferenceExpression? {
        val callArgumentList = callLiteral.parent as? JSArgumentList ?: return null
        // Only the first argument is handled: in `$wire.get('name', x)` the literal `'name'`
        // qualifies, while a literal in second position does not.
        if (callArgumentList.arguments[0] != callLiteral) return null

        val callExpression = callArgumentList.parent as? JSCallExpression ?: return null
        val callReference = callExpression.methodExpression as? JSReferenceExpression ?: return null

        val method = callReference.referenceName ?: return null
        if (method != "get" && method != "set") {
            return null
        }

        // Returns the receiver of get/set, e.g. `$wire.form` for `$wire.form.get('x')`, or null
        // when the receiver is not a plain reference.
        return callReference.qualifier as? JSReferenceExpression
    }
}
