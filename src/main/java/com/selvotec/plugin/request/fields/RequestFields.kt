/*
 * Collects validation field names for a request class and offers them as completions or navigation
 * targets. For the generic Request classes, fields come from array keys passed to matching
 * validation calls inside the enclosing function. For any other class, they come from the
 * validation settings' request fields of each indexed class with that name. Both paths end in
 * filterFields, so completion and goto work from the same list.
 */
package com.selvotec.plugin.request.fields

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.getFirstWord
import com.selvotec.plugin.common.completion.contexts.MethodReferenceCompletionContext
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.visitors.FilteringWalkingVisitor
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.validation.KeyValueElement
import icons.LaravelIcons
import com.selvotec.plugin.request.Request

object RequestFields: FieldsCompletion {
    /**
     * Matches make on the Validator facade, or any call named validate or validateWithBag.
     */
    val validationMethodCondition: MethodCondition = conditionAny(
        conditionAll(
            MethodNameCondition("make"),
            FacadeNameCondition("Validator"),
        ),
        MethodNameCondition("validate", "validateWithBag"),
    )

    override fun complete(context: RequestCompletionContext, set: CompletionResultSet, lookupFactory: StringLiteralLookupElementFactory) {
        val expression = (context.completionElement as? StringLiteralExpression)
            ?.let(::PhpStringLiteralTarget)

        // With no resolved class name the method returns without adding anything.
        for (field in findFields(context.requestClassFqn ?: return, context.completionElement)) {
            // Inside a string literal, every key gets a factory lookup tied to that literal;
            // elsewhere only keys without a dot are offered, so a nested path such as user.name
            // appears only inside literals.
            if (expression != null) {
                val lookup = lookupFactory.create(field.first, expression)
                set.addElement(lookup)
            }
            else if ('.' !in field.first) {
                set.addElement(SimpleLookup(field.first, LaravelIcons.request))
            }
        }
    }

    override fun getGotoTargets(context: RequestCompletionContext): List<PsiElement>? {
        val psi = getGotoTargets(context.requestClassFqn ?: return null, context.completionElement, context.currentText)
        return psi
    }

    fun getGotoTargets(requestClassFqn: String, literal: PsiElement, key: String): List<PsiElement>? {
        // Returns only the first field whose key equals the typed text exactly, as a one-element
        // list, or null when none match.
        return findFields(requestClassFqn, literal).firstOrNull { it.first == key }?.let { listOf(it.second) }
    }

    fun findFields(requestClassFqn: String, element: PsiElement): List<Pair<String, PsiElement>> {
        if (requestClassFqn in typicalRequestClasses) {
            // Without an enclosing function there is no scope to scan, so there are no fields.
            val function = PsiTreeUtil.getParentOfType(element, Function::class.java) ?: return emptyList()

            return getCurrentMethodValidationFields(function)
                .filterFields()
        }
        else {
            val requestFields = PhpIndex.getInstance(element.project)
                .getClassesByFQN(requestClassFqn)
                .flatMap { LaravelIdeaSettings.getInstance(element.project).validation.getRequestFields(it) }
                .map { it.first to (it.second as KeyValueElement).selfElement }

            return requestFields.filterFields()
        }
    }

    // Nested keys also contribute their first segment; wildcard keys contribute only that segment.
    private fun List<Pair<String, PsiElement>>.filterFields(): List<Pair<String, PsiElement>> {
        return this
            .filter { it.first.getFirstWord().isNotEmpty() }
            .flatMap {
                // For example, address.city yields its first segment and the full key, while
                // items.* yields only its first segment; distinctBy then keeps the first pair for
                // each key, so earlier targets win.
                when {
                    '*' in it.first -> listOf(it.first.getFirstWord() to it.second)
                    '.' in it.first -> listOf(it.first.getFirstWord() to it.second, it.first to it.second)
                    else -> listOf(it.first to it.second)
                }
            }
            .distinctBy { it.first }
    }

    fun getCurrentMethodValidationFields(function: Function): List<Pair<String, PsiElement>> {
        val result = mutableListOf<Pair<String, PsiElement>>()

        function.acceptChildren(FilteringWalkingVisitor(MethodReference::class.java) { reference ->
            reference.let if2@ {
                if (!validationMethodCondition.accept(MethodReferenceCompletionContext(it))) return@if2

                // Positions are 1-based: validateWithBag is read at positions 2 and 3, and every
                // other matching call at positions 1 and 2, with string keys from both arrays
                // becoming fields.
                if (it.name == "validateWithBag") {
                    result += getValidationFieldsFromElement(it, 2)
                    result += getValidationFieldsFromElement(it, 3)
                }
                else {
                    result += getValidationFieldsFromElement(it, 1)
                    result += getValidationFieldsFromElement(it, 2)
                }
            }
            // Returns true for every reference, whether or not it matched.
            true
        })

        return result
    }

    private fun getValidationFieldsFromElement(it: ParameterListOwner, parameter: Int): Collection<Pair<String, PsiElement>> {
        // A call with fewer arguments than the position yields nothing, and getParameter takes the
        // 0-based index.
        if (it.parameters.size < parameter) return emptyList()

        val array = it.getParameter(parameter - 1) as? ArrayCreationExpression ?: return emptyList()
        // Only literal arrays count, and only their string-literal keys are kept, each paired with
        // its literal as target, so computed or numeric keys are skipped.
        return array.hashElements
            .mapNotNull { it.key as? StringLiteralExpression }
            .map { it.contents to it }
    }
}

/**
 * Class names treated as the generic request, whose fields come from the current function's
 * validation calls instead of the settings.
 */
internal val typicalRequestClasses = setOf(
    Request.illuminateHttpRequestClassFqn,
    "\\Request",
    "\\Illuminate\\Support\\Facades\\Request"
)
