/*
 * Builds one StringInParameterListCompletion that maps call-site conditions to completions for
 * string arguments. A single condition on the data_* helpers feeds two completions: a deep-field
 * completion for plain string parameters and an arrayed variant for array values. Both resolve the
 * class through ClassDeepFieldsCompletion.getFirstParameterType and list its public fields.
 * Methods named subscribe get CurrentClassMethodReferences in both the returnArrayValuesWithKey
 * and returnInArrayValuesWithKey slots.
 */
package com.selvotec.plugin.misc

import com.selvotec.plugin.common.helpers.getPublicFields
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.MethodCompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.references.CurrentClassMethodReferences
import com.selvotec.plugin.misc.classFields.ClassDeepArrayedFieldsCompletion
import com.selvotec.plugin.misc.classFields.ClassDeepFieldsCompletion
import com.lorlalin.plugin_pack.linkedListOf

object MiscReferences {
    /**
     * The lazy delegate builds the whole structure on first access and then reuses it, so every
     * caller shares the same condition and completion instances.
     */
    val references: StringInParameterListCompletion<StringReferences> by lazy {
        // Second parameter (the key path) of the data_* helpers
        val dataGetCondition = functionParameterCondition(
            2,
            "data_get",
            "data_set",
            "data_fill",
            "data_forget",
            "data_has"
        )
        // The same dataGetCondition object serves both pairs below. The filter lambda { true }
        // returns true for every input, so no public field returned by getPublicFields is dropped.
        StringInParameterListCompletion(
            parameterCompletions = linkedListOf(
                CompletionPair(
                    dataGetCondition,
                    ClassDeepFieldsCompletion(
                        SimpleLookupElementFactory.INSTANCE,
                        ClassDeepFieldsCompletion.getFirstParameterType,
                        { it.getPublicFields() },
                        { true }
                    )
                )
            ),
            arrayValueCompletions = linkedListOf(
                CompletionPair(
                    dataGetCondition,
                    ClassDeepArrayedFieldsCompletion(
                        SimpleLookupElementFactory.INSTANCE,
                        ClassDeepFieldsCompletion.getFirstParameterType,
                        { it.getPublicFields() },
                        { true }
                    )
                )
            ),
            returnArrayValuesWithKey = linkedListOf(
                MethodCompletionPair(
                    condition = MethodNameCondition("subscribe"),
                    completion = CurrentClassMethodReferences()
                )
            ),
            returnInArrayValuesWithKey = linkedListOf(
                MethodCompletionPair(
                    condition = MethodNameCondition("subscribe"),
                    completion = CurrentClassMethodReferences()
                )
            )
        )
    }
}
