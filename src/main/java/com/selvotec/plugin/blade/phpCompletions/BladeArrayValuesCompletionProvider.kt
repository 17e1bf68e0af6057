/*
 * Offers field-name completions inside string literals of the array assigned to `$__errorArgs` in
 * Blade templates. addCompletions walks up from the caret to confirm that exact spot, then hands
 * off to addErrorFields. addErrorFields gathers suggestions from the HTML side of the same
 * template: the values of `name`, `wire:model*` and `wire:target*` attributes.
 */
package com.selvotec.plugin.blade.phpCompletions

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.util.ProcessingContext
import com.jetbrains.php.blade.html.BladeHTMLLanguage
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.AssignmentExpression
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.lookups.SimpleLookup

class BladeArrayValuesCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        result: CompletionResultSet
    ) {
        // The caret's leaf token must sit directly inside a string literal; any other parent ends
        // completion with no suggestions.
        val stringLiteral = completionParameters
            .position
            .parent
            .let { it as? StringLiteralExpression }
            ?: return

        val currentFile = stringLiteral.containingFile ?: return

        if (!currentFile.name.endsWith(".blade.php")) {
            return
        }

        // The two parent steps go from literal to parameter to array. For example, `$__errorArgs =
        // ['em|']` passes every check. `$x = ['em']` fails the variable-name check. `foo(['em'])`
        // fails because the array's parent is not an assignment. The second takeIf rejects arrays
        // on the left side of the assignment.
        stringLiteral
            .parent // parameter
            .parent // arrayCreationExpression
            .let { it as? ArrayCreationExpression }
            ?.takeIf { it.parent is AssignmentExpression }
            ?.takeIf { (it.parent as AssignmentExpression).value == it }
            ?.takeIf { ((it.parent as AssignmentExpression).variable as? Variable)?.name == "__errorArgs" }
            ?.let { addErrorFields(stringLiteral, result) }
    }

    private fun addErrorFields(
        stringLiteral: StringLiteralExpression,
        result: CompletionResultSet
    ) {
        val currentFile = getContainingBladeFile(stringLiteral) ?: return

        // Attributes without a value are dropped. distinct merges repeats, so `name="email"` and
        // `wire:model.live="email"` yield one "email" lookup.
        currentFile
            .viewProvider
            ?.getPsi(BladeHTMLLanguage.INSTANCE)
            ?.let { PsiTreeUtil.collectElementsOfType(it, XmlAttribute::class.java) }
            ?.asSequence()
            ?.filter { e -> e.name == "name" || e.name.startsWith("wire:model") || e.name.startsWith("wire:target") }
            ?.mapNotNull { it.value }
            ?.distinct()
            ?.map { SimpleLookup(it) }
            ?.toList()
            ?.let { result.addAllElements(it) }
    }
}
