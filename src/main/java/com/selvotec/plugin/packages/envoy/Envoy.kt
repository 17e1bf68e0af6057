/*
 * Defines the completions for the options array passed to startTask on the Envoy TaskContainer,
 * plus the names of the PHP code blocks. All four completion lists share one condition. The value
 * and key lists offer the four option keys. The two lists keyed by "on" offer server names through
 * EnvoyServerNameCompletion. EnvoyBladeDirectivesSync reads phpCodeBlockNames to build paired
 * directives.
 */
package com.selvotec.plugin.packages.envoy

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.completions.StaticStringsCompletion
import com.selvotec.plugin.common.conditions.string.InCondition
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.ArrayKeyLookup
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.lorlalin.plugin_pack.linkedListOf
import icons.LaravelIcons

object Envoy {
    /**
     * The by lazy delegate builds this whole structure once, on first read, with Kotlin's default
     * synchronized initialization; later reads reuse the same instance.
     */
    val completion: StringInParameterListCompletion<StringCompletion> by lazy {
        // This one condition object is reused by all four lists below. It combines the startTask
        // parameter check with the TaskContainer class check.
        val startTaskSecondParameterCondition = conditionAll(
            methodParameterCondition(2, "startTask"),
            StaticClassFqnCondition("\\Laravel\\Envoy\\TaskContainer")
        )
        // The same key set is offered both as array keys and as plain array values. Both uses pass
        // ArrayKeysDuplicateFinder, whose findDuplicates result is handed to the completion.
        val startTaskSecondParameterKeys = setOf("on", "as", "confirm", "parallel")

        // Only the value completions pass ServerOptionsKeyLookupElementFactory, so only there does
        // "parallel" get its " => true" suffix. For "on", the plain value form uses
        // EmptyDuplicateFinder, while the array form uses ArrayKeysDuplicateFinder, and
        // EnvoyServerNameCompletion subtracts that finder's findDuplicates result from the names
        // it offers.
        StringInParameterListCompletion(
            arrayValueCompletions = linkedListOf(
                CompletionPair(
                    startTaskSecondParameterCondition,
                    StaticStringsCompletion(
                        startTaskSecondParameterKeys,
                        ArrayKeysDuplicateFinder.INSTANCE,
                        ServerOptionsKeyLookupElementFactory
                    )
                )
            ),
            arrayKeyCompletions = linkedListOf(
                CompletionPair(
                    startTaskSecondParameterCondition,
                    StaticStringsCompletion(
                        startTaskSecondParameterKeys,
                        ArrayKeysDuplicateFinder.INSTANCE
                    )
                )
            ),
            arrayValueWithKeyCompletions = linkedListOf(
                ArrayKeyValueCompletionPair(
                    InCondition("on"),
                    CompletionPair(
                        startTaskSecondParameterCondition,
                        EnvoyServerNameCompletion(EmptyDuplicateFinder.INSTANCE)
                    )
                )
            ),
            arrayValueWithKeyArrayCompletions = linkedListOf(
                ArrayKeyValueCompletionPair(
                    InCondition("on"),
                    CompletionPair(
                        startTaskSecondParameterCondition,
                        EnvoyServerNameCompletion(ArrayKeysDuplicateFinder.INSTANCE)
                    )
                )
            )
        )
    }

    val phpCodeBlockNames: List<String>
        get() = listOf(
            "setup",
            "before",
            "after",
            "success",
            "finished"
        )

    /**
     * The "parallel" key is completed together with its " => true" value.
     */
    private object ServerOptionsKeyLookupElementFactory : StringLiteralLookupElementFactory {
        // Dispatches on string.lookup. Only "parallel" is inserted with the " => true" suffix, so
        // choosing it yields the key and the true value in one step. Every other key gets a plain
        // ArrayKeyLookup with the target's quote character.
        override fun create(string: CompletionString, target: CompletionTarget): LookupElement = when (string.lookup) {
            "parallel" -> ArrayKeyLookup(string.lookup, target.quoteChar, LaravelIcons.laravel, " => true")
            else -> ArrayKeyLookup(string.lookup, target.quoteChar, LaravelIcons.laravel)
        }
    }
}
