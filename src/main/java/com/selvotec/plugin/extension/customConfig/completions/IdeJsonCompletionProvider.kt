/*
 * Maps the JSON property path around a string literal to the JsonLiteralCompletion that handles
 * it. For completion and navigation alike, the literal's enclosing property names are joined into
 * a dotted key and looked up in a fixed table, and an unknown key produces nothing. Several keys
 * share one handler INSTANCE.
 */
package com.selvotec.plugin.extension.customConfig.completions

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.common.GotoHandler

class IdeJsonCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {
    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        set: CompletionResultSet,
    ) {
        // originalPosition is the element in the real file; its parent must be the string literal,
        // otherwise no completions are offered.
        val element = completionParameters.originalPosition?.parent as? JsonStringLiteral ?: return
        val completion = completions[getFullName(element)] ?: return

        completion.complete(element, set)
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        // Mirrors addCompletions; a handler without goTo returns null, which the contributor
        // passes on as no targets.
        val element = sourceElement.parent as? JsonStringLiteral ?: return null
        val completion = completions[getFullName(element)] ?: return null
        return completion.goTo(element)?.toTypedArray()
    }

    // Dotted path of the enclosing JSON property names, e.g. "completions.condition.classFqn"
    private fun getFullName(literal: JsonStringLiteral): String {
        // Collects JsonProperty ancestors from the literal outwards and stops at the file; arrays
        // and objects add no name, so a value inside an array still resolves to its property's
        // path.
        val collectParents = PsiTreeUtil.collectParents(literal, JsonProperty::class.java, false) {
            it is PsiFile
        }
        // The list is innermost first, so it is reversed: a literal under classFqn in condition in
        // completions gives [classFqn, condition, completions], then
        // "completions.condition.classFqn". Properties whose name is null are dropped.
        return collectParents.reversed().mapNotNull { it.name }.joinToString(".")
    }
    companion object {
        /**
         * Keys must match getFullName's output exactly. "$" + "schema" is split because a plain
         * "$schema" literal would be read as a Kotlin string template.
         */
        private val completions = mapOf<String, JsonLiteralCompletion>(
            "$" + "schema" to SchemaCompletion(),
            "completions.condition.classFqn" to PhpClassFqnCompletion.INSTANCE,
            "completions.condition.classParentFqn" to PhpClassFqnCompletion.INSTANCE,
            "completions.condition.newClassFqn" to PhpClassFqnCompletion.INSTANCE,
            "completions.condition.newClassParentFqn" to PhpClassFqnCompletion.INSTANCE,
            "completions.transformers" to IdeJsonTransformerCompletion(),
            "helperCode.methodWithConstructorParameters.baseFqn" to PhpClassFqnCompletion.INSTANCE,
            "completions.options.fetchClass" to FetchClassCompletion(),
            "helperCode.eloquent.ignoreClasses" to EloquentClassFqnCompletion.INSTANCE,
            "helperCode.classMixins.classFqn" to PhpClassFqnCompletion.INSTANCE,
            "helperCode.classMixins.mixinFqn" to PhpClassFqnCompletion.INSTANCE,
            "helperCode.methodsWithConstructorParameters.baseFqn" to PhpClassFqnCompletion.INSTANCE,
            "codeGenerations.files.baseClass" to PhpClassFqnCompletion.INSTANCE,
            "codeGenerations.parameters.type" to CodeGenerationParameterTypeCompletion(),
        )
    }
}
