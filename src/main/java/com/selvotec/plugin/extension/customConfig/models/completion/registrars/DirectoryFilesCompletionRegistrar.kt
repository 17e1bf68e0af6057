/*
 * Turns a model's directory options into a file-path completion and registers it under the dynamic
 * config's completion section. Registration is skipped whenever create returns null. Each factory
 * call builds a LaravelPathCompletion from three parts: the paths resolved at registration, a
 * traverser chosen by the recursive flag, and a filter chosen by the optional suffix.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.DynamicConfigCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.StringCompletionFactory
import com.selvotec.plugin.files.path.LaravelPathCompletion
import com.selvotec.plugin.files.path.PlainFileFilter
import com.selvotec.plugin.files.path.PlainFileTraverser
import com.selvotec.plugin.files.path.RecursiveFileTraverser
import com.selvotec.plugin.files.path.SuffixedFileFilter

class DirectoryFilesCompletionRegistrar : CompletionRegistrar<StringCompletion>() {
    override fun register(
        model: CompletionsModel,
        context: RegistrarContext,
        registrar: DynamicConfigCompletionRegistrar<StringCompletion>,
    ) {
        val completionFactory = create(model, context) ?: return
        registrar.register(context.dynamicConfig.completion, completionFactory)
    }

    /**
     * Directories are taken from one of three options, checked in order: a string under directory,
     * then a string under prefix, then the String entries of a collection under directories. If
     * none of these holds a value of that type, null is returned. Example: directories = ["a", 3]
     * yields ["a"].
     */
    private fun create(model: CompletionsModel, context: RegistrarContext): StringCompletionFactory<StringCompletion>? {
        // "prefix" is accepted as an alternative key for a single directory
        val directories = ((model.options["directory"] ?: model.options["prefix"]) as? String)?.let { listOf(it) }
            ?: (model.options["directories"] as? Collection<*>)?.filterIsInstance<String>()
            ?: return null

        // Directories that calculatePath maps to null are dropped. An empty result, including one
        // from an empty directories collection, skips registration.
        val parentPaths = directories.mapNotNull(context::calculatePath)
        if (parentPaths.isEmpty()) return null

        // Recursion defaults to true when the option is missing or is not a Boolean.
        val expectsRecursivity = model.options["recursive"] as? Boolean ?: true
        val suffixToClear = model.options["suffixToClear"] as? String

        return object : StringCompletionFactory<StringCompletion>() {
            override fun create(lookupElementFactory: StringLiteralLookupElementFactory): StringCompletion {
                // The lambda returns the list captured at registration, so paths are not
                // re-resolved on each call.
                return LaravelPathCompletion(
                    { parentPaths },
                    if (expectsRecursivity) RecursiveFileTraverser.INSTANCE else PlainFileTraverser.INSTANCE,
                    suffixToClear?.let { SuffixedFileFilter(it) } ?: PlainFileFilter.INSTANCE
                )
            }
        }
    }
}
