/*
 * Defines the request completion table: a lazily built StringInParameterListCompletion whose pair
 * lists each link a method, function or returned-array condition to a completion that supplies
 * request field, messages or attributes keys. Alongside it are fully qualified names for Laravel's
 * request and response classes and the validated-input class.
 */
package com.selvotec.plugin.request

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.MethodCompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.request.fields.RequestAttributesKeysCompletion
import com.selvotec.plugin.request.fields.RequestFieldsCompletion
import com.selvotec.plugin.request.fields.RequestMessagesKeysCompletion
import com.lorlalin.plugin_pack.linkedListOf

/**
 * Singleton holder, so the completion table below is shared by every caller once it has been
 * built.
 */
object Request {
    /**
     * Built once, on first access; arrayParameterMethods is reused below so that the
     * string-argument rules and the array-value rules list the same methods.
     */
    val completion: StringInParameterListCompletion<StringCompletion> by lazy {
        // Request methods whose arguments are lists of field names
        val arrayParameterMethods = setOf(
            "only",
            "except",
            "all",
            "has",
            "exists",
            "missing",
            "hasAny",
            "filled",
            "anyFilled",
            "fill",
            "isNotFilled",
            "dd",
            "dump"
        )
        // Five lists of condition/completion pairs. String arguments of the listed methods and of
        // the request() function complete field names; the set above is matched by
        // MethodNameCondition alone, the other names through methodParameterCondition with 1.
        // Array keys for merge, mergeIfMissing and replace complete field names, and their array
        // values use the same completion with ArrayKeyLookupElementFactory. Array values for the
        // set above plus whenFilled, whenEnum and safe complete field names. Strings in arrays
        // returned from messages and attributes get those keys, via ArrayKeyLookupElementFactory
        // for returnArrayStrings and SimpleLookupElementFactory for returnArrayKeyStrings.
        StringInParameterListCompletion(
            parameterCompletions = linkedListOf(
                CompletionPair(
                    condition = MethodNameCondition(arrayParameterMethods),
                    completion = RequestFieldsCompletion()
                ),
                CompletionPair(
                    condition = methodParameterCondition(
                        1,
                        "get",
                        "offsetGet",
                        "set",
                        "input",
                        "query",
                        "json",
                        "post",
                        "boolean",
                        "file",
                        "hasFile",
                        "date",
                        "validated",
                        "whenHas",
                        "whenFilled",
                        "whenMissing",
                        "whenEnum",
                        "string",
                        "str",
                        "enum",
                        "enums",
                        "integer",
                        "float",
                        "collect",
                        "hasFile"
                    ),
                    completion = RequestFieldsCompletion()
                ),
                CompletionPair(
                    condition = functionParameterCondition(1, "request"),
                    completion = RequestFieldsCompletion()
                )
            ),
            arrayKeyCompletions = linkedListOf(
                CompletionPair(
                    condition = methodParameterCondition(1, "merge", "mergeIfMissing", "replace"),
                    completion = RequestFieldsCompletion()
                )
            ),
            arrayValueCompletions = linkedListOf(
                CompletionPair(
                    condition = methodParameterCondition(
                        1,
                        arrayParameterMethods + listOf("whenFilled", "whenEnum", "safe")
                    ),
                    completion = RequestFieldsCompletion()
                ),
                CompletionPair(
                    condition = methodParameterCondition(1, "merge", "mergeIfMissing", "replace"),
                    completion = RequestFieldsCompletion(ArrayKeyLookupElementFactory.INSTANCE)
                )
            ),
            returnArrayStrings = linkedListOf(
                MethodCompletionPair(
                    condition = MethodNameCondition("messages"),
                    completion = RequestMessagesKeysCompletion(ArrayKeyLookupElementFactory.INSTANCE)
                ),
                MethodCompletionPair(
                    condition = MethodNameCondition("attributes"),
                    completion = RequestAttributesKeysCompletion(ArrayKeyLookupElementFactory.INSTANCE)
                )
            ),
            returnArrayKeyStrings = linkedListOf(
                MethodCompletionPair(
                    condition = MethodNameCondition("messages"),
                    completion = RequestMessagesKeysCompletion(SimpleLookupElementFactory.INSTANCE)
                ),
                MethodCompletionPair(
                    condition = MethodNameCondition("attributes"),
                    completion = RequestAttributesKeysCompletion(SimpleLookupElementFactory.INSTANCE)
                )
            )
        )
    }

    /**
     * The leading backslash marks a fully qualified PHP name, as in the two constants that follow.
     */
    val illuminateHttpRequestClassFqn = Fqn("\\Illuminate\\Http\\Request")

    val illuminateHttpResponseClassFqn = Fqn("\\Illuminate\\Http\\Response")

    /**
     * Kept as a plain String constant rather than an Fqn, so callers use it directly as text.
     */
    const val validatedInputClass = "\\Illuminate\\Support\\ValidatedInput"
}
