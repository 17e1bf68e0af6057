/*
 * Supplies value completions and navigation targets for entries in .env files. Both methods climb
 * from the caret leaf to its DotEnvValue, then to the owning DotEnvProperty. They look up the
 * property's key text in the shared completions map and hand the work to the matching
 * DotEnvCompletion. A leaf with any other parent shape, or a key missing from the map, gives no
 * result.
 */
package com.selvotec.plugin.dotenv

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import ru.adelf.idea.dotenv.psi.DotEnvProperty
import ru.adelf.idea.dotenv.psi.DotEnvValue

class DotEnvValuesCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(completionParameters: CompletionParameters, processingContext: ProcessingContext, completionResultSet: CompletionResultSet) {
        val leaf = completionParameters.position
        val parentValue = leaf.parent as? DotEnvValue ?: return
        val property = parentValue.parent as? DotEnvProperty ?: return
        // The lookup matches the exact key text, so "APP_ENV" is found but "app_env" is not.
        val completion = completions[property.key.text] ?: return

        completion.getCompletionLookups(leaf.project).forEach{
            completionResultSet.addElement(it)
        }
    }

    fun getGotoTargets(leaf: PsiElement): Array<PsiElement>? {
        // This settings check exists only on the navigation path; addCompletions offers values
        // whether or not the plugin is disabled.
        if (LaravelIdeaSettings.getInstance(leaf.project).disabled()) return null

        val parentValue = leaf.parent as? DotEnvValue ?: return null
        val property = parentValue.parent as? DotEnvProperty ?: return null
        val completion = completions[property.key.text] ?: return null

        // The whole value element's text is the lookup key, so what a target gets depends on how
        // the parser splits quoted values.
        val environmentVariableValue = parentValue.text
        return completion.getGotoTargets(leaf.project, environmentVariableValue)?.toTypedArray()
    }
}
