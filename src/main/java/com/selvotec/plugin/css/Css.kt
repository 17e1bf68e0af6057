/*
 * Builds, on first use only, one StringInParameterListCompletion that attaches CSS class
 * references to PHP string literals. Each match is a CompletionPair: a method condition together
 * with the shared CssClassReferences.INSTANCE, which splits the string into one reference per
 * space-separated class name.
 */
package com.selvotec.plugin.css

import com.selvotec.plugin.common.conditions.string.InCondition
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyCondition
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.lorlalin.plugin_pack.linkedListOf

object Css {
    /**
     * The first positional list has one pair: methodParameterCondition(1, "class") combined with
     * ResolvedClassNameCondition("ComponentAttributeBag"). The second and third lists repeat that
     * pair and add methodParameterCondition(1, "toCssClasses"), which has no class-name condition.
     * arrayValueWithKeyCompletions covers array values under the key "class", as
     * InCondition("class") tests, when the merge condition and ComponentAttributeBag both match.
     * The lazy delegate builds this object once and reuses it on every later read.
     */
    val references by lazy { StringInParameterListCompletion(
        linkedListOf(
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "class"),
                    ResolvedClassNameCondition("ComponentAttributeBag")
                ), CssClassReferences.INSTANCE)
        ), linkedListOf(
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "class"),
                    ResolvedClassNameCondition("ComponentAttributeBag")
                ), CssClassReferences.INSTANCE),
            CompletionPair(
                methodParameterCondition(1, "toCssClasses"),
                CssClassReferences.INSTANCE
            )), linkedListOf(
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "class"),
                    ResolvedClassNameCondition("ComponentAttributeBag")
                ), CssClassReferences.INSTANCE),
            CompletionPair(
                methodParameterCondition(1, "toCssClasses"),
                CssClassReferences.INSTANCE
            )), arrayValueWithKeyCompletions = linkedListOf(
            ArrayKeyValueCompletionPair(
                InCondition("class"),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "merge"),
                        ResolvedClassNameCondition("ComponentAttributeBag")
                    ), CssClassReferences.INSTANCE)
            )
        )) }
}
