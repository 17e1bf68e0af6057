/*
 * Decides whether a PHP string literal sits where validation rules are expected and, if so, turns
 * its pipe-separated rules into references, while addCompletions suggests keys taken from the
 * other validation keys of the same rule set. isValidationString climbs from the literal through
 * concatenations and nested arrays to a key-value element (an array entry or a two-child yield).
 * It then either matches the enclosing call against stringArrayConditions or defers to the
 * project's validation settings. Its result carries the key-value element and the additional-check
 * flag into buildReferences.
 */
package com.selvotec.plugin.validation

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.PhpYield
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.getAllCompletionsKeys
import com.selvotec.plugin.common.getFirstWord
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.validation.LaravelValidation.ValidationArrayCheck
import com.selvotec.plugin.validation.references.AnotherKeysValidationRuleParameterReference
import com.selvotec.plugin.validation.references.EloquentModelValidationRuleParameterReference
import com.selvotec.plugin.validation.references.EmailValidationRuleParameterReference
import com.selvotec.plugin.validation.references.ValidationRuleReference
import com.lorlalin.plugin_pack.linkedListOf
import icons.LaravelIcons

class ValidationCompletionProvider : CompletionProvider<CompletionParameters>() {
    /**
     * kvElement stays null when the literal matched a call condition instead of a keyed entry, and
     * then buildReferences adds rule-name references only, never parameter references.
     */
    data class ValidationStringCheckResult(
        val kvElement: KeyValueElement? = null,
        val needsAdditionalCheck: Boolean = false
    )

    /**
     * Non-string elements and strings that are not recognised as rules get the empty array;
     * passing forReferences = true makes the settings check run with its second argument false.
     */
    fun getReferencesByElement(literal: PsiElement): Array<PsiReference> {
        if (literal !is StringLiteralExpression) return PsiReference.EMPTY_ARRAY

        isValidationString(literal, true)?.let {
            return buildReferences(literal, it.kvElement, it.needsAdditionalCheck).toTypedArray()
        }

        return PsiReference.EMPTY_ARRAY
    }

    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        completionResultSet: CompletionResultSet
    ) {
        // The caret leaf's direct parent must be the string literal itself; otherwise nothing is
        // offered.
        val position = completionParameters.originalPosition ?: return
        val string = position.parent as? StringLiteralExpression ?: return
        val settings = LaravelIdeaSettings.getInstance(position.project)

        // Keys that are not plain strings give null from getStringValue and are dropped; each
        // remaining key may expand to several lookups.
        settings.validation.getOtherValidationKeys(string)
                .mapNotNull { it.key.getStringValue()?.value }
                .flatMap { getAllCompletionsKeys(it) }
                .forEach {
                    completionResultSet.addElement(SimpleLookup(
                        lookup = it,
                        icon = LaravelIcons.validation
                    ))
                }
    }

    companion object {
        val INSTANCE = ValidationCompletionProvider()
        /**
         * Checks run in a fixed order: array entry, then yield entry, then a literal passed
         * straight as a call argument, then a literal inside an array argument; null if none
         * applies.
         */
        fun isValidationString(literal: StringLiteralExpression, forReferences: Boolean = false): ValidationStringCheckResult? {
            val arrayHashElement = literal.getKeyValueElement()
            if (arrayHashElement?.selfElement is ArrayHashElement) {
                // An entry whose parent is not an array literal ends the search here, skipping the
                // later argument checks.
                val arrayCreationExpression = arrayHashElement.selfElement.parent as? ArrayCreationExpression ?: return null
                // When the whole array is an argument of a matching call, the entry is accepted
                // without consulting settings.
                arrayCreationExpression.parent.let { if (it is ParameterList && stringArrayConditions.accept(ParameterListCompletionContext.create(it, arrayCreationExpression))) return ValidationStringCheckResult() }
                return checkKeyValueElementForReferences(arrayHashElement, forReferences)
            }

            // Yield entries have no enclosing array to test against call conditions, so only the
            // settings decide.
            if (arrayHashElement?.selfElement is PhpYield) {
                return checkKeyValueElementForReferences(arrayHashElement, forReferences)
            }

            if (literal.parent is ParameterList && checkStringArrayConditions(literal)) return ValidationStringCheckResult()

            (literal.parent?.parent as? ArrayCreationExpression)?.takeIf { checkStringArrayConditions(it) }?.let { return ValidationStringCheckResult() }
            return null
        }

        /**
         * Offsets are relative to the literal's full text, including its opening quote. For
         * contents "a|bc" the pieces start at 1 and 3, giving rule ranges 1..2 and 3..5.
         */
        fun buildReferences(
            literal: StringLiteralExpression,
            kvElement: KeyValueElement?,
            needsAdditionalCheck: Boolean
        ): MutableList<PsiReference> {
            val references = linkedListOf<PsiReference>()
            // offset 1 skips the opening quote of the literal
            var pipeOffset = 1

            literal.contents.split("|").forEach {
                val ruleName = it.getFirstWord()

                references += ValidationRuleReference(PhpStringLiteralTarget(literal), ruleName, pipeOffset,
                        pipeOffset + ruleName.length, needsAdditionalCheck)

                // Parameter references need a key-value element and a colon. For the piece
                // "email:rfc" at pipeOffset 1, colonOffset is 5 and the parameter range is 7..10,
                // from just after the first colon to the end of the piece.
                if (kvElement?.selfElement != null && (it.indexOf(':') != -1)) {
                    val colonOffset = it.indexOf(':')

                    if (ruleName == "email") {
                        references += EmailValidationRuleParameterReference(literal, pipeOffset + colonOffset + 1,
                                pipeOffset + it.length)
                    } else if (ruleName == "exists" || ruleName == "unique") {
                        references += EloquentModelValidationRuleParameterReference.getReferences(literal, it,
                                pipeOffset, colonOffset)
                    } else if ((anotherKeyParameterRuleNames.contains(ruleName) || ruleName.endsWith("_if")) && kvElement.selfElement is ArrayHashElement) {
                        references += AnotherKeysValidationRuleParameterReference(literal, kvElement.selfElement as ArrayHashElement,
                                kvElement.selfElement.parent as ArrayCreationExpression,
                                pipeOffset + colonOffset + 1, pipeOffset + it.length)
                    }
                }

                // Skips the piece plus its separating pipe, so the next piece's offsets line up.
                pipeOffset += it.length + 1
            }

            return references
        }

        /**
         * The boolean is inverted before it reaches the settings. A project without settings
         * yields null, and NEEDS_ADDITIONAL_CHECK keeps the element but sets the flag.
         */
        fun checkKeyValueElementForReferences(kvElement: KeyValueElement, forReferences: Boolean): ValidationStringCheckResult? {
            val settings = kvElement.selfElement.project.laravelSettings() ?: return null

            return when (settings.validation.checkKeyValueElementForReferences(kvElement, !forReferences)) {
                ValidationArrayCheck.YES -> ValidationStringCheckResult(kvElement = kvElement)
                ValidationArrayCheck.NEEDS_ADDITIONAL_CHECK -> ValidationStringCheckResult(kvElement = kvElement,
                        needsAdditionalCheck = true)
                ValidationArrayCheck.NO -> null
            }
        }

        /**
         * Rules whose parameters name other input keys; names ending in "_if" are matched
         * separately at the call site.
         */
        private val anotherKeyParameterRuleNames = setOf("same", "different",

                "required_unless", "required_with", "required_without", "required_without_all", "exclude_without",
                "required_if_accepted",

                "gt", "gte", "lt", "lte", "after", "after_or_equal", "before", "before_or_equal",

                "prohibited_unless", "present_unless", "present_with", "present_with_all")

        /**
         * Accepts Validator::sometimes at parameter 2, or Rule::when at parameter 2 or 3.
         */
        private val stringArrayConditions: MethodCondition = conditionAny(

                conditionAll(
                        methodParameterCondition(2, "sometimes"),
                        StaticClassNameCondition("Validator")
                ),

                conditionAll(
                        methodParameterCondition(2, "when"),
                        StaticClassNameCondition("Rule")
                ),

                conditionAll(
                        methodParameterCondition(3, "when"),
                        StaticClassNameCondition("Rule")
                )
        )

        /**
         * False unless the element's parent is a parameter list; the element itself is the
         * argument being checked.
         */
        private fun checkStringArrayConditions(element: PsiElement): Boolean { return stringArrayConditions.accept(ParameterListCompletionContext.create(element.parent as? ParameterList
                ?: return false, element)) }

        /**
         * A concatenation passes the search to itself, and a yield counts only with exactly two
         * children. An array entry counts only when this element is its value, not its key. A
         * nested array recurses, so a rule inside ['required', 'email'] resolves to the outer
         * entry.
         */
        private fun PsiElement.getKeyValueElement(): KeyValueElement? {
            val arrayValue = parent as? PhpPsiElement ?: return null
            when {
                arrayValue is ConcatenationExpression -> return arrayValue.getKeyValueElement()
                arrayValue is PhpYield && arrayValue.children.size == 2 -> return KeyValueElement.from(arrayValue)
            }

            return when (val parentParent = arrayValue.parent) {
                is ArrayHashElement -> parentParent.takeIf { it.value == this }?.let { KeyValueElement.from(it) }
                is ArrayCreationExpression -> parentParent.getKeyValueElement()
                else -> null
            }
        }

        /**
         * Same upward walk as getKeyValueElement but without the yield case, returning the raw
         * array entry.
         */
        private fun PsiElement.getArrayHashElement(): ArrayHashElement? {
            val arrayValue = parent as? PhpPsiElement ?: return null
            if (arrayValue is ConcatenationExpression) return arrayValue.getArrayHashElement()

            return when (val parentParent = arrayValue.parent) {
                is ArrayHashElement -> parentParent.takeIf { it.value == this }
                is ArrayCreationExpression -> parentParent.getArrayHashElement()
                else -> null
            }
        }
    }
}
