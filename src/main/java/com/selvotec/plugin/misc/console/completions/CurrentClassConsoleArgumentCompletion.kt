/*
 * Suggests the argument names of the console command defined by the class around the string being
 * completed. findCurrentClassConsoleCommand resolves that command from target.element, and a null
 * result adds nothing. Each name is turned into a lookup by the injected factory.
 */
package com.selvotec.plugin.misc.console.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.misc.console.models.ConsoleCommand

class CurrentClassConsoleArgumentCompletion(
    private val lookupFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        ConsoleCommand.findCurrentClassConsoleCommand(target.element)?.arguments?.forEach {
            // Arguments are inserted as bare names, with no prefix.
            set.addElement(lookupFactory.create(it.name, target))
        }
    }
}
