/*
 * Adds completion and go-to-declaration for artisan calls in composer.json scripts. Completion is
 * registered for basic completion in JSON where the plugin's enabled condition holds. It offers
 * one "@php artisan <name>" lookup per known command, but only inside string literals that
 * checkLiteral accepts. Go-to-declaration accepts the same literals, reads the command name after
 * the "@php artisan " prefix and returns the PHP classes of commands with that name.
 */
package com.selvotec.plugin.misc.console

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.json.JsonLanguage
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.editor.Editor
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings
import com.lorlalin.plugin_pack.strings.getAllBefore

import icons.LaravelIcons

class ComposerJsonArtisanCompletionContributor : CompletionContributor(), GotoDeclarationHandler {
    private val artisanCompletionProvider: ArtisanCompletionProvider = ArtisanCompletionProvider()

    init {
        // The base condition is cast to PsiElementPattern.Capture so that withLanguage can
        // restrict the provider to JSON.
        extend(
            CompletionType.BASIC,
            (LaravelIdeaEnabledCondition.baseCondition() as PsiElementPattern.Capture<*>)
                .withLanguage(JsonLanguage.INSTANCE),
            artisanCompletionProvider
        )
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor?): Array<PsiElement>? {
        // The source element is the token inside the string, so its parent must be the literal;
        // anything else returns null, meaning no targets.
        val literal = sourceElement?.parent as? JsonStringLiteral ?: return null
        val settings = literal.laravelSettings() ?: return null

        if (!literal.checkLiteral()) {
            return null
        }

        val value = literal.value

        if (!value.startsWith("@php artisan ")) {
            return null
        }

        // The trimmed remainder goes through getAllBefore(' '), and the result is the name matched
        // by getCommandsByName.
        val commandName = value.removePrefix("@php artisan ").trim().getAllBefore(' ')

        return ConsoleCommands
            .getCommandsByName(settings, commandName)
            .map { it.phpClass }.toTypedArray()
    }

    private class ArtisanCompletionProvider : CompletionProvider<CompletionParameters>() {
        override fun addCompletions(
            completionParameters: CompletionParameters,
            processingContext: ProcessingContext,
            set: CompletionResultSet
        ) {
            // The completion position sits inside the string, so its parent is checked the same
            // way as in go-to-declaration.
            val literal = completionParameters.position.parent as? JsonStringLiteral ?: return
            if (!literal.checkLiteral()) {
                return
            }

            // Settings come from getInstance here, without the null return used in
            // getGotoDeclarationTargets.
            val settings = LaravelIdeaSettings.getInstance(literal.project)

            ConsoleCommands
                .getCommands(settings)
                .forEach { command ->
                    set.addElement(
                        SimpleLookup(
                            "@php artisan ${command.name}",
                            LaravelIcons.laravel
                        )
                    )
                }
        }
    }
}
