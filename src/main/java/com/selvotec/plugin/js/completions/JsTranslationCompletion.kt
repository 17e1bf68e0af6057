/*
 * Offers translation keys inside JavaScript string literals and resolves a literal to its key
 * declarations. Both paths are gated by JsSettings.completeTranslation and read translation data
 * from the project's LaravelIdeaSettings.
 */
package com.selvotec.plugin.js.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.js.JsSettings

class JsTranslationCompletion : JsCompletion {
    override fun complete(literal: JSLiteralExpression, set: CompletionResultSet) {
        val jsSettings = JsSettings.getInstance(literal.project)
        // Missing settings count as enabled; only an explicit false stops completion.
        if (jsSettings != null && !jsSettings.completeTranslation) {
            return
        }

        val settings = LaravelIdeaSettings.getInstance(literal.project)
        // Each entry's key becomes the inserted text and its value is shown as the gray hint.
        settings.translation.getAllKeysWithMainTranslation(settings).forEach {
            set.addElement(SimpleLookup(it.key, grayText = it.value))
        }
    }

    override fun goTo(literal: JSLiteralExpression): Array<PsiElement>? {
        val jsSettings = JsSettings.getInstance(literal.project)
        if (jsSettings != null && !jsSettings.completeTranslation) {
            // When disabled this returns an empty array, while a literal without a string value
            // returns null.
            return arrayOf()
        }

        val settings = LaravelIdeaSettings.getInstance(literal.project)
        val translation = settings.translation

        val stringValue = literal.stringValue ?: return null

        return translation.getKeyDeclarations(stringValue, settings).map { it.element }.toTypedArray()
    }
}
