/*
 * Completes request field names as array keys inside a PHP class and navigates from them. It uses
 * the request fields that the validation settings report for the enclosing class. Both methods
 * stop when the target has no enclosing `PhpClass`.
 */
package com.selvotec.plugin.request.fields

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

class RequestAttributesKeysCompletion(
    private val lookupFactory: StringLiteralLookupElementFactory,
) : StringCompletion {
    override fun complete(
        context: CompletionContext,
        target: CompletionTarget,
        set: CompletionResultSet,
    ) {
        val containingClass = PsiTreeUtil.getParentOfType(target.element, PhpClass::class.java) ?: return
        // Names that `ArrayKeysDuplicateFinder` reports for this target are removed below. `minus`
        // drops every occurrence of each such name, so with fields name and email and name
        // reported, only email is offered.
        val duplicates = ArrayKeysDuplicateFinder.INSTANCE.findDuplicates(target)

        context.settings.validation.getRequestFields(containingClass)
            .map { it.first }
            .minus(duplicates)
            .forEach {
                set.addElement(lookupFactory.create(it, target))
            }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        val containingClass = PsiTreeUtil.getParentOfType(target.element, PhpClass::class.java) ?: return null

        return context.settings.validation
            .getRequestFields(containingClass)
            .firstOrNull { it.first == target.contents }
            ?.second
            ?.let { listOf(it.selfElement) }
    }
}
