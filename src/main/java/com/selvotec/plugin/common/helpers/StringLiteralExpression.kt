/*
 * Helpers on PHP string literals: replacing a literal with a new one in the same quote style, and
 * finding completions of a requested type T. Each lookup runs the base completion over the literal
 * and keeps the hits that are T. The project's dynamic config completion is queried only when the
 * base pass found none, and every T match from that pass is kept.
 */
package com.selvotec.plugin.common.helpers

import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

fun StringLiteralExpression.fullRename(newName: String): StringLiteralExpression {
    val factory = PhpPsiElementFactory.createStringLiteralExpression(this.project, newName, this.isSingleQuote)
    // The old node leaves the tree here, so later edits must go through the returned literal.
    this.node.treeParent.replaceChild(this.node, factory.node)
    return factory
}

// Falls back to the dynamic config completions only when the base completion yields no match.
inline fun <reified T> StringLiteralExpression.processCompletions(baseCompletion: StringInParameterListCompletion<*>, tryToFindInDynamicCompletions: Boolean = true, crossinline process: (context: CompletionContext, StringCompletion: T) -> Unit) {
    var found = false
    baseCompletion.processCompletions(this) { context, completion ->
        if (completion is T) {
            process(context, completion)
            found = true
        }
    }
    // The dynamic config is per project and is read from the settings service on each call.
    if (!found && tryToFindInDynamicCompletions) {
        LaravelIdeaSettings.getInstance(this.project).dynamicConfig.completion.completion.processCompletions(this) { context, iteratedCompletion ->
            if (iteratedCompletion is T) {
                process(context, iteratedCompletion)
            }
        }
    }
}

/**
 * If several completions match, each hit overwrites the result, so the last one wins.
 */
inline fun <reified T> StringLiteralExpression.findCompletion(baseCompletion: StringInParameterListCompletion<*>, tryToFindInDynamicCompletions: Boolean = true): CompletionContext? {
    var result: CompletionContext? = null
    var found = false
    baseCompletion.processCompletions(this) { context, completion ->
        if (completion is T) {
            result = context
            found = true
        }
    }
    if (!found && tryToFindInDynamicCompletions) {
        LaravelIdeaSettings.getInstance(this.project).dynamicConfig.completion.completion.processCompletions(this) { context, iteratedCompletion ->
            if (iteratedCompletion is T) {
                result = context
            }
        }
    }
    // Null when no pass yields a T.
    return result
}

/**
 * Unlike findCompletion, keeps every matching pair in visit order; an empty list means no match.
 */
inline fun <reified T> StringLiteralExpression.findCompletions(baseCompletion: StringInParameterListCompletion<*>, tryToFindInDynamicCompletions: Boolean = true): List<Pair<CompletionContext, T>> {
    val result = mutableListOf<Pair<CompletionContext, T>>()
    var found = false
    baseCompletion.processCompletions(this) { context, completion ->
        if (completion is T) {
            result.add(Pair(context, completion))
            found = true
        }
    }
    if (!found && tryToFindInDynamicCompletions) {
        LaravelIdeaSettings.getInstance(this.project).dynamicConfig.completion.completion.processCompletions(this) { context, iteratedCompletion ->
            if (iteratedCompletion is T) {
                result.add(Pair(context, iteratedCompletion))
            }
        }
    }
    return result
}

/**
 * Same delimiter as the literal itself, as chosen by isSingleQuote.
 */
fun StringLiteralExpression.quoteChar(): Char =
    if (this.isSingleQuote) '\'' else '"'
