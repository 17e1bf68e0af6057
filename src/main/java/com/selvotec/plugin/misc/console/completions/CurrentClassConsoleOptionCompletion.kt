/*
 * Suggests the option names of the console command defined by the class around the string being
 * completed, each as a SimpleLookup with the Laravel icon. A null command adds nothing.
 */
package com.selvotec.plugin.misc.console.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.misc.console.models.ConsoleCommand
import icons.LaravelIcons

class CurrentClassConsoleOptionCompletion : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        ConsoleCommand.findCurrentClassConsoleCommand(target.element)?.options?.forEach {
            // Names are offered without the "--" prefix that ConsoleCommandParameterCompletion
            // adds to options.
            set.addElement(SimpleLookup(it.name, LaravelIcons.laravel))
        }
    }
}
