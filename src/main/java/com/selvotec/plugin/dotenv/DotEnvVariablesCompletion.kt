/*
 * Completes environment variable names inside strings. Each key/value pair that
 * EnvironmentVariablesApi finds in the project becomes a lookup that shows the value beside the
 * key. Navigation resolves the string's contents to that key's declarations.
 */
package com.selvotec.plugin.dotenv

import com.intellij.codeInsight.completion.CompletionResultSet
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import icons.LaravelIcons
import ru.adelf.idea.dotenv.api.EnvironmentVariablesApi

class DotEnvVariablesCompletion : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        for ((key, value) in EnvironmentVariablesApi.getAllKeyValues(context.project)) {
            set.addElement(
                SimpleLookup(key, LaravelIcons.environment, value, false)
            )
        }
    }

    /**
     * The string contents serve as the exact key name; the result is converted to a list for the
     * StringCompletion contract.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget) =
        EnvironmentVariablesApi.getKeyDeclarations(context.project, target.contents).toList()
}
