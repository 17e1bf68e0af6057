/*
 * Suggests .env keys gathered from every env call in the project, leaving out keys the edited file
 * already defines. getAllKeysUsedInTheProject turns the calls into a key-to-default map, and
 * getCurrentKeys supplies the exclusion set. addCompletions then adds one lookup per key. When the
 * property has no value yet, it also adds group lookups, each of which writes out all keys that
 * share a getAllBefore('_') prefix.
 */
package com.selvotec.plugin.dotenv

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.psi.visitors.FilteringWalkingVisitor
import com.lorlalin.plugin_pack.strings.getAllBefore
import icons.LaravelIcons
import ru.adelf.idea.dotenv.psi.DotEnvKey
import ru.adelf.idea.dotenv.psi.DotEnvProperty

class DotEnvKeysCompletionProvider : CompletionProvider<CompletionParameters>()
{

    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        completionResultSet: CompletionResultSet
    ) {

        val position = completionParameters.position
        val key = position.parent
        if (key !is DotEnvKey) return
        // True when the property has no value part. In that case an accepted key gets "="
        // appended, and only then are group lookups offered.
        val needEqualsSign = (key.parent as? DotEnvProperty)?.value == null

        val envFile = position.containingFile ?: return
        val currentKeys = getCurrentKeys(envFile)
        val project = position.project
        val keys = getAllKeysUsedInTheProject(project, currentKeys)
        // This loop variable is the String key name and shadows the DotEnvKey above.
        for (key in keys.keys) {
            var builder = LookupElementBuilder
                .create(key)
                .withIcon(LaravelIcons.environment)
            if (needEqualsSign) {
                builder = builder.withInsertHandler { insertionContext, _ ->
                    run {
                        // Inserts at the caret, which sits after the accepted key, then moves one
                        // column right so the caret lands past the equals sign.
                        val caretOffset = insertionContext.editor.caretModel.offset
                        insertionContext.document.insertString(caretOffset, "=")
                        insertionContext.editor.caretModel.moveCaretRelatively(1, 0, false, false, false)
                    }
                }
            }
            completionResultSet.addElement(builder)
        }

        if (!needEqualsSign) {
            return
        }

        keys
            .filterKeys { it.contains('_') }
            .toList()
            .groupBy {
                // Groups are keyed by getAllBefore('_') applied to each key. Only groups with more
                // than one key get a lookup, named with the prefix plus "_ALL_KEYS".
                it.first.getAllBefore('_')
            }
            .filter { it.value.size > 1 }
            .forEach { entry ->
                val textToAdd = entry.key + "_ALL_KEYS"
                completionResultSet.addElement(
                    LookupElementBuilder
                        .create(textToAdd)
                        .withIcon(LaravelIcons.environment)
                        .withPresentableText("${entry.key}_* Add all ${entry.value.size} keys")
                        .withInsertHandler { insertionContext, _ ->
                            run {
                                val caretOffset = insertionContext.editor.caretModel.offset
                                // The placeholder text ends at the caret, so removing
                                // textToAdd.length characters before it deletes the placeholder.
                                // Each grouped key is then written there as KEY=default, one per
                                // line.
                                insertionContext.document.deleteString(
                            caretOffset - textToAdd.length,
                                    caretOffset
                                )
                                insertionContext.document.insertString(
                                    caretOffset - textToAdd.length,
                                    entry.value.joinToString(separator = "\n") { (key, value) ->
                                        "$key=$value"
                                    }
                                )
                                insertionContext.editor.caretModel.moveCaretRelatively(6 * 30, 0, false, false, false)
                            }
                        }
                )
            }
    }

    // Env call values have the form "KEY|default"; the default may be missing.
    private fun getAllKeysUsedInTheProject(project: Project, currentKeys: Set<String>): Map<String, String> {
        return CustomMethods.envCalls.getAllValues(project)
            .map {
                // "APP_NAME|MyApp" becomes APP_NAME to MyApp, and "APP_KEY" without a bar becomes
                // APP_KEY to an empty default. With "A|x|y", only x is kept as the default.
                val split = it.split("|")
                split[0] to if (split.size > 1) split[1] else ""
            }
            .filterNot { currentKeys.contains(it.first) }
            .groupBy { it.first }
            .mapValues {
                // When a key appears in several calls, the first non-empty default wins. If all of
                // them are empty, the default stays empty.
                if (it.value.size != 1) {
                    it.value.find { v -> v.second.isNotEmpty() }?.second ?: it.value.first().second
                } else it.value.first().second
            }
            .mapValues {
                // Defaults containing a space are wrapped in double quotes, so My App becomes "My
                // App".
                if (it.value.contains(' ')) {
                    "\"${it.value}\""
                } else {
                    it.value
                }
            }
    }

    private fun getCurrentKeys(envFile: PsiFile): Set<String> {
        val existedItems = ArrayList<DotEnvKey>()

        // Collects every DotEnvKey element that the visitor reports while walking the file's
        // children.
        envFile.acceptChildren(FilteringWalkingVisitor(DotEnvKey::class.java) { key ->
            existedItems.add(key)
            return@FilteringWalkingVisitor true
        })

        // Keys are compared by their exact text, and a key repeated in the file collapses into one
        // entry.
        return existedItems.map { it.text }.toSet()
    }

}
