/*
 * Completes container binding strings and resolves them for navigation, using the project's facade
 * settings.
 */
package com.selvotec.plugin.facades.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import icons.LaravelIcons

object ContainerStringsCompletion : StringCompletion {
    override fun complete(
        context: CompletionContext,
        target: CompletionTarget,
        set: CompletionResultSet
    ) {
        // Each alias is offered with its class FQN shown as type text and the Laravel icon.
        context.settings.facades.getAllContainerStrings().forEach { (alias, fqn) ->
            set.addElement(
                LookupElementBuilder.create(alias).withTypeText(fqn).withIcon(LaravelIcons.laravel)
            )
        }
    }

    /**
     * The typed string is used directly as the alias when looking up the declaration.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget) =
        context.settings.facades.getContainerStringDeclaration(target.contents)
}
