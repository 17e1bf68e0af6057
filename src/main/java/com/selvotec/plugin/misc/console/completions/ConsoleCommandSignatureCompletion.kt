/*
 * Lists the name of every known console command, sorted alphabetically and shown with the Laravel
 * icon, and resolves navigation from a command string to the PHP classes that define it. Both
 * paths read commands from ConsoleCommands using the context's settings.
 */
package com.selvotec.plugin.misc.console.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.misc.console.ConsoleCommands
import com.lorlalin.plugin_pack.strings.getAllBefore
import icons.LaravelIcons

class ConsoleCommandSignatureCompletion : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        ConsoleCommands.getCommands(context.settings).sortedBy { it.name }.forEach {
            set.addElement(SimpleLookup(it.name, LaravelIcons.laravel))
        }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> {
        // Only the part before a space is looked up, so a string such as "mail:send 5" resolves as
        // "mail:send".
        val commandName = target.contents.getAllBefore(' ')
        // Every command registered under that name contributes its class, so a shared name yields
        // several targets.
        return ConsoleCommands.getCommandsByName(context.settings, commandName).map { it.phpClass }
    }
}
