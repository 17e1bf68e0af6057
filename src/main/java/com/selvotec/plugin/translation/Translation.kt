/*
 * Marks where a string in PHP code holds a translation key and links that place to key completion.
 * A string counts when it is the key argument of the global __, trans or trans_choice functions.
 * It also counts when it is the key argument of get, has, hasForLocale or choice, but only when
 * called on the Lang facade or on either translator class.
 */
package com.selvotec.plugin.translation

import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.translation.completion.TranslationCompletion
import com.lorlalin.plugin_pack.linkedListOf

object Translation {
    /**
     * conditionAny accepts the call when either the facade name or the resolved class matches, so
     * both Lang::get and an injected translator qualify.
     */
    private val translatorClassCondition: MethodCondition = conditionAny(
        FacadeNameCondition("Lang"),
        ResolvedClassFqnCondition("\\Illuminate\\Contracts\\Translation\\Translator", "\\Illuminate\\Translation\\Translator")
    )

    // The key parameter of __(), trans(), trans_choice() and the translator's methods
    val translationKeyCondition: MethodCondition = conditionAny(
        functionParameterCondition(1, "__", "trans", "trans_choice"),
        conditionAll(
            methodParameterCondition(1, "get", "has", "hasForLocale", "choice"),
            translatorClassCondition
        )
    )

    /**
     * The single pair ties the key condition to the shared TranslationCompletion. It is built
     * lazily, on the first completion that reads it.
     */
    val completion: StringInParameterListCompletion<StringCompletion> by lazy {
        StringInParameterListCompletion(
            linkedListOf(
                CompletionPair(translationKeyCondition, TranslationCompletion.INSTANCE)
            )
        )
    }
}
