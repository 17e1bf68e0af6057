/*
 * Sends basic completion to a handler based on the element around the caret. For a constant
 * reference, which is a bare name, real-time facade names are offered. For a static member
 * reference, method completions are added in this order: real-time facades, facades, then macros.
 * Anything else adds nothing.
 */
package com.selvotec.plugin.facades.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.ConstantReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.selvotec.plugin.helperCodeGeneration.macro.MacroMethodsCompletion

class FacadesCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        set: CompletionResultSet
    ) {
        val leafElement = completionParameters.position
        // A leaf with no parent gives nothing to route on.
        val parent = leafElement.parent ?: return
        when (parent) {
            is ConstantReference -> RealtimeFacadesCompletion.addCompletions(leafElement, set)
            is MemberReference -> {
                // Instance access such as "->" is left alone, and only "::" references get facade
                // methods.
                if (!parent.isStatic) return

                RealtimeFacadesCompletion.addMethodCompletions(parent, set)
                FacadesCompletion.addMethodCompletions(parent, set)
                MacroMethodsCompletion.addMethodCompletions(parent, set)
            }
        }
    }
}
