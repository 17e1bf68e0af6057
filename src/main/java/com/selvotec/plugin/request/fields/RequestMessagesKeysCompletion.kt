/*
 * Offers completion and go-to navigation for "field.rule" keys inside a PHP class, built from the
 * request fields that the validation settings report for the enclosing class. complete turns each
 * field's rules into prefixed keys, subtracts keys the duplicate finder reports for the target,
 * and adds one lookup per remaining key. getGotoTargets goes the other way, matching the first
 * word of the typed text to a field name and returning that field's element.
 */
package com.selvotec.plugin.request.fields

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.getFirstWord
import com.selvotec.plugin.common.helpers.getValues
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

class RequestMessagesKeysCompletion(private val lookupFactory: StringLiteralLookupElementFactory) : StringCompletion {
    override fun complete(
        context: CompletionContext,
        target: CompletionTarget,
        set: CompletionResultSet,
    ) {
        // Without an enclosing PHP class there are no request fields to look up, so nothing is
        // offered.
        val parent = PsiTreeUtil.getParentOfType(target.element, PhpClass::class.java) ?: return
        val duplicateEntries = ArrayKeysDuplicateFinder.INSTANCE.findDuplicates(target)
        // Fields with a null value add no keys; for example a field "email" whose rules are the
        // string "required|email" gives "email.required" and "email.email", each rule first passed
        // through getFirstWord.
        val fields =
            context.settings.validation.getRequestFields(parent)
                .flatMap { (fieldName, value) ->
                    value.value?.getValidationRules()?.map { rule -> "$fieldName.$rule" } ?: emptyList()
                }

        (fields - duplicateEntries).forEach {
            // Kotlin's list minus removes every occurrence of a key found in duplicateEntries,
            // while keys repeated in fields but not reported stay repeated.
            set.addElement(
                lookupFactory.create(
                    it,
                    target
                )
            )
        }
    }

    override fun getGotoTargets(
        context: CompletionContext,
        target: CompletionTarget,
    ): List<PsiElement>? {
        val parent = PsiTreeUtil.getParentOfType(target.element, PhpClass::class.java) ?: return null
        // Only the first word of the literal is compared with field names, so the rule part after
        // it does not affect the match.
        val name = target.contents.getFirstWord()
        return context.settings.validation.getRequestFields(parent).find {
            it.first == name
        }?.let { listOf(it.second.selfElement) }
    }

    /**
     * A string is split on "|"; in an array, string items give their first word, method references
     * give their name, and any other element is skipped.
     */
    private fun PsiElement.getValidationRules(): List<String> {
        return when (this) {
            is StringLiteralExpression -> this.contents.split("|").map { it.getFirstWord() }
            is ArrayCreationExpression -> this.getValues().mapNotNull {
                when (it) {
                    is StringLiteralExpression -> it.contents.getFirstWord()
                    is MethodReference -> it.name
                    else -> null
                }
            }
            else -> emptyList()
        }
    }
}
