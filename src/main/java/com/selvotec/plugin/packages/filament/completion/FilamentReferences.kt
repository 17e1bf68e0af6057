/*
 * Declares which string arguments and returned array strings inside Filament classes get
 * completion and references, and what kind each gets. Every rule joins its call-site condition
 * with FilamentClassCondition, so nothing applies outside Filament classes. The rule list is built
 * lazily on the first access of references.
 */
package com.selvotec.plugin.packages.filament.completion

import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.MethodCompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FunctionAsVariableCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.methodConditionAll
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.lorlalin.plugin_pack.linkedListOf

internal object FilamentReferences {
    /**
     * Strings in the array returned by getGloballySearchableAttributes get relation and field
     * names, the same kind as make() arguments.
     */
    val references: StringInParameterListCompletion<FilamentStringReferences> by lazy {
        // Index 1 of get or set (matched by FunctionAsVariableCondition) and of make() takes
        // relation and field names. Index 1 of relationship() takes relation names only, and index
        // 2 of relationship() uses FieldFromFirstParameterRelation.
        StringInParameterListCompletion(
            linkedListOf(
                CompletionPair(
                    conditionAll(
                        FunctionAsVariableCondition("get", "set"),
                        ParameterCondition(1),
                        FilamentClassCondition(),
                    ),
                    FilamentStringReferences.RelationAndFields(),
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "make"),
                        FilamentClassCondition(),
                    ),
                    FilamentStringReferences.RelationAndFields(),
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "relationship"),
                        FilamentClassCondition(),
                    ),
                    FilamentStringReferences.Relations(),
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(2, "relationship"),
                        FilamentClassCondition(),
                    ),
                    FilamentStringReferences.FieldFromFirstParameterRelation(),
                ),
            ), returnArrayStrings = linkedListOf(
                MethodCompletionPair(
                    methodConditionAll(
                        MethodNameCondition("getGloballySearchableAttributes"),
                        FilamentClassCondition(),
                    ),
                    FilamentStringReferences.RelationAndFields(),
                ),
            ),
        )
    }
}
