/*
 * Offers a console command's argument names and its option names, prefixed with "--", as string
 * completions, where the command is named by the string in the call's first parameter. The
 * companion resolves that string either as a PHP class FQN through PhpIndex or as a command name
 * through ConsoleCommands, and tries the other route when the first finds nothing. If the first
 * parameter has no string value, or neither route yields a command, nothing is added.
 */
package com.selvotec.plugin.misc.console.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.project.Project
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.misc.console.ConsoleCommands
import com.selvotec.plugin.misc.console.models.ConsoleCommand

class ConsoleCommandParameterCompletion(
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val firstParameterConsoleCommand = findFirstParameterConsoleCommand(context) ?: return
        // Arguments come before options, so an argument "user" and an option "force" give the
        // lookups "user" and "--force".
        val names = firstParameterConsoleCommand.arguments.map { it.name } +
                firstParameterConsoleCommand.options.map { "--${it.name}" }

        // Each name becomes a lookup element through the injected factory, which defaults to
        // SimpleLookupElementFactory.INSTANCE.
        names.forEach { set.addElement(lookupElementFactory.create(it, target)) }
    }

    companion object {
        private fun findFirstParameterConsoleCommand(context: CompletionContext): ConsoleCommand? {
            // Only a string value in parameter 0 can identify the command; anything else returns
            // null and stops completion.
            val commandName = context.getParameter(0).getStringValue()?.value ?: return null
            val fqnMightBe = commandName.looksLikeARealClassFqn()

            // Class-like names are tried as an FQN first, anything else as a command name first
            return if (fqnMightBe) {
                // In both branches the elvis fallback applies, because the else branch takes the
                // whole elvis expression.
                getConsoleCommandByFqn(context.project, commandName)
                    ?: getClassByCommandName(context, commandName)
            } else getClassByCommandName(context, commandName)
                ?: getConsoleCommandByFqn(context.project, commandName)
        }

        /**
         * When several commands share the name, only the first in the returned order is used.
         */
        private fun getClassByCommandName(
            context: CompletionContext,
            commandName: String,
        ): ConsoleCommand? = ConsoleCommands.getCommandsByName(context.settings, commandName).firstOrNull()

        private fun getConsoleCommandByFqn(project: Project, fqn: String): ConsoleCommand? {
            // Only the first class indexed under the FQN is tried, and createCommandFromClass can
            // still return null for it.
            val phpClass = PhpIndex.getInstance(project).getClassesByFQN(fqn).firstOrNull() ?: return null
            return ConsoleCommands.createCommandFromClass(phpClass)
        }
    }
}
