/*
 * Collects twelve lists of completion rules for string arguments and wraps them in one
 * StringParameterCompletion. That completion is built from the lists when the object is created.
 * finishSetup must run after the lists are filled, and it swaps in an empty completion when the
 * check reports that no list has an entry.
 */
package com.selvotec.plugin.extension.settings.dynamic

import com.selvotec.plugin.common.EmptyCheck
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.EmptyStringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.MethodCompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringParameterCompletion
import com.lorlalin.plugin_pack.linkedListOf

import java.util.LinkedList

/**
 * Each list defaults to a fresh empty LinkedList, so callers can pass only the groups they use and
 * add to the rest afterwards.
 */
class DynamicConfigStringParameterCompletion<T : Any>(
        val parameterCompletions: LinkedList<CompletionPair<T>> = linkedListOf(),
        val arrayValueCompletions: LinkedList<CompletionPair<T>> = linkedListOf(),
        val arrayKeyCompletions: LinkedList<CompletionPair<T>> = linkedListOf(),
        val arrayValueWithKeyCompletions: LinkedList<ArrayKeyValueCompletionPair<T>> = linkedListOf(),
        val arrayValueWithKeyArrayCompletions: LinkedList<ArrayKeyValueCompletionPair<T>> = linkedListOf(),
        val arrayInArrayCompletions: LinkedList<CompletionPair<T>> = linkedListOf(),
        val arrayInArrayKeyCompletions: LinkedList<CompletionPair<T>> = linkedListOf(),
        val returnStrings: LinkedList<MethodCompletionPair<T>> = linkedListOf(),
        val returnArrayStrings: LinkedList<MethodCompletionPair<T>> = linkedListOf(),
        val returnArrayKeyStrings: LinkedList<MethodCompletionPair<T>> = linkedListOf(),
        val returnArrayValuesWithKey: LinkedList<MethodCompletionPair<T>> = linkedListOf(),
        val returnInArrayValuesWithKey: LinkedList<MethodCompletionPair<T>> = linkedListOf(),
) {

    /**
     * This receives the same list objects, not copies made here; the first three are passed by
     * position, so their order must match StringInParameterListCompletion's constructor.
     */
    var completion: StringParameterCompletion<T> = StringInParameterListCompletion(
            parameterCompletions,
            arrayValueCompletions,
            arrayKeyCompletions,
            arrayValueWithKeyCompletions = arrayValueWithKeyCompletions,
            arrayValueWithKeyArrayCompletions = arrayValueWithKeyArrayCompletions,
            arrayInArrayCompletions = arrayInArrayCompletions,
            arrayInArrayKeyCompletions = arrayInArrayKeyCompletions,
            returnStrings = returnStrings,
            returnArrayStrings = returnArrayStrings,
            returnArrayKeyStrings = returnArrayKeyStrings,
            returnArrayValuesWithKey = returnArrayValuesWithKey,
            returnInArrayValuesWithKey = returnInArrayValuesWithKey,
    )

    /**
     * This only ever switches to the empty completion and never restores the list-based one, so
     * calling it before the lists are filled keeps the empty completion even if entries are added
     * later.
     */
    fun finishSetup() {
        // Every one of the twelve lists must be in this check, or its rules would be dropped
        // whenever the others are empty.
        if (EmptyCheck.allIsEmpty(
                        parameterCompletions, arrayValueCompletions, arrayKeyCompletions, arrayValueWithKeyCompletions,
                        arrayValueWithKeyArrayCompletions, arrayInArrayCompletions, arrayInArrayKeyCompletions,
                        returnStrings, returnArrayStrings, returnArrayKeyStrings, returnArrayValuesWithKey, returnInArrayValuesWithKey
                )) {
            completion = EmptyStringInParameterListCompletion()
        }
    }
}
