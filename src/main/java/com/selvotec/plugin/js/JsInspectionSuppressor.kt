/*
 * Hides the JavaScript unresolved-reference warning on a bare route identifier when the project's
 * JS settings allow it and Laravel Idea is not disabled. Other inspections, tokens and names are
 * left alone, and no suppress quick fix is offered.
 */
package com.selvotec.plugin.js

import com.intellij.codeInspection.InspectionSuppressor
import com.intellij.codeInspection.SuppressQuickFix
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

private const val UNDEFINED_REFERENCE_ID = "JSUnresolvedReference"

class JsInspectionSuppressor : InspectionSuppressor {
    override fun isSuppressedFor(element: PsiElement, toolId: String): Boolean {
        if (UNDEFINED_REFERENCE_ID != toolId) return false
        if (LaravelIdeaSettings.getInstance(element.project).disabled()) return false
        if (element.elementType != JSTokenTypes.IDENTIFIER) return false
        val reference = element.parent as? JSReferenceExpression ?: return false
        // The identifier must be the reference's first child, so an unqualified route(...)
        // qualifies while obj.route does not, because there the qualifier comes first.
        if (reference.firstChild != element) return false
        if (reference.referenceName != "route") return false
        // A missing JsSettings service counts as not suppressed.
        return JsSettings.getInstance(element.project)?.suppressUnresolvedRouteFunction ?: false
    }

    override fun getSuppressActions(element: PsiElement?, toolId: String): Array<SuppressQuickFix> {
        return SuppressQuickFix.EMPTY_ARRAY
    }
}
