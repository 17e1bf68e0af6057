/*
 * Suggests config names for the build parameter of the Storage, Mail, DB and Cache facades. The
 * companion builds one factory per facade, each paired with its config prefix. Every factory reads
 * the nested config keys under its prefix and offers the second key segment, leaving out entries
 * the target already holds. The pairs are built twice, once for array values and once for array
 * keys, and wrapped in a provider that turns itself off on framework versions without facade
 * builders.
 */
package com.selvotec.plugin.facades.builders

import com.intellij.codeInsight.completion.CompletionResultSet
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.completion.providers.BaseStringParameterCompletionProvider
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Holds one config prefix, such as "mail.mailers", and the lookup factory that decides how each
 * suggested name is shaped and inserted.
 */
class FacadeBuilderCompletionFactory(
    private val prefix: String,
    private val lookupFactory: StringLiteralLookupElementFactory,
    private val duplicateFinder: DuplicateFinder = ArrayKeysDuplicateFinder.INSTANCE,
) : StringCompletion {
    override fun complete(
        context: CompletionContext,
        target: CompletionTarget,
        set: CompletionResultSet
    ) {
        // With the default ArrayKeysDuplicateFinder, these are keys already written in the
        // target's array. For example, keys "a.b" and "a.c.d" give "b" and "c", and a key "x" with
        // no dot is dropped. If "b" is a duplicate, only "c" is offered.
        val duplicates = duplicateFinder.findDuplicates(target)
        // Offers the second segment of nested config keys under the prefix
        set.addAllElements(
            context.settings.config.getAllConfigRootKeysRecursive(prefix)
                .filter { '.' in it }
                .map { key -> key.split(".").drop(1).first() }
                .minus(duplicates)
                .distinct()
                .map { key -> lookupFactory.create(key, target) }
        )
    }

    companion object {
        /**
         * Passes a lambda that builds the completions to the base provider, instead of passing
         * built completions.
         */
        fun getCompletionProvider(): BaseStringParameterCompletionProvider {
            val getCompletions = {
                val simpleCompletionPairs = getCompletionPairs(SimpleLookupElementFactory.INSTANCE)
                val arrayKeyCompletionPairs = getCompletionPairs(ArrayKeyLookupElementFactory.INSTANCE)
                StringInParameterListCompletion(
                    arrayValueCompletions = arrayKeyCompletionPairs,
                    arrayKeyCompletions = simpleCompletionPairs,
                )
            }
            return object : BaseStringParameterCompletionProvider(getCompletions) {
                /**
                 * Returns true when the project's framework version does not support facade
                 * builders, which turns the provider off for that element.
                 */
                override fun disabled(element: StringLiteralExpression): Boolean =
                    !LaravelIdeaSettings.getInstance(element.project).frameworkVersion().supportsFacadeBuilders()
            }
        }

        /**
         * Maps each facade name to its config prefix. A pair applies only when both conditions
         * hold: parameter index 1 of a build call, on that facade.
         */
        private fun getCompletionPairs(
            lookupFactory: StringLiteralLookupElementFactory
        ): List<CompletionPair<FacadeBuilderCompletionFactory>> = listOf(
            "Storage" to "filesystems.disks",
            "Mail" to "mail.mailers",
            "DB" to "database.connections",
            "Cache" to "cache.stores"
        ).map { (facadeName, configPrefix) ->
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "build"),
                    FacadeNameCondition(facadeName)
                ),
                FacadeBuilderCompletionFactory(configPrefix, lookupFactory)
            )
        }
    }
}
