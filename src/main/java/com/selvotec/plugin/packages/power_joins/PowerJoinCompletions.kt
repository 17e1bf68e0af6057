/*
 * Declares where string references and completions apply in power-join query calls, matching calls
 * by method name and argument position. For join-creating methods, the first argument gets
 * relation references and the second gets nested-call completions. Sorting methods and builder
 * where methods get field-ending or builder-relation references on their first argument. The
 * references object is built once and reused, while the completions object is rebuilt on each
 * read.
 */
package com.selvotec.plugin.packages.power_joins

import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.eloquent.completions.EloquentRelationsReferences
import com.selvotec.plugin.packages.power_joins.references.EloquentRelationsEndingWithFieldReferences
import com.selvotec.plugin.packages.power_joins.references.PowerJoinBuilderRelationReferences
import com.lorlalin.plugin_pack.linkedListOf

object PowerJoinCompletions {
    /**
     * Method names whose first argument is treated as a relation and whose second argument is the
     * slot for nested-call completion. A set keeps membership checks independent of listing order.
     */
    private val joinCreatingMethods = setOf(
        "joinRelationship",
        "joinRelationshipUsingAlias",
        "powerJoinHas",
        "powerJoinWhereHas",
        "powerJoinDoesntHave",
        "leftJoinRelationship",
        "rightJoinRelationship",
        "joinRelationshipUsingAlias",
        "leftJoinRelationshipUsingAlias",
        "rightJoinRelationshipUsingAlias",
    )

    /**
     * Matches argument position 2 of a join-creating method, the same slot the nested-call
     * completions below target.
     */
    val classWrapperLambdaCondition: MethodCondition = methodParameterCondition(2, joinCreatingMethods)

    /**
     * Built lazily on first access and then reused. Each pair ties one method-name set at position
     * 1 to one reference provider.
     */
    val references: StringInParameterListCompletion<StringReferences> by lazy {
        // Sorting methods take a relation path ending in a field, hence the field-aware provider.
        val joinSortingMethods = setOf(
            "orderByPowerJoins",
            "orderByPowerJoinsCount",
            "orderByPowerJoinsSum",
            "orderByPowerJoinsAvg",
            "orderByPowerJoinsMin",
            "orderByPowerJoinsMax",
            "orderByLeftPowerJoins",
            "orderByLeftPowerJoinsCount",
            "orderByLeftPowerJoinsSum",
            "orderByLeftPowerJoinsAvg",
            "orderByLeftPowerJoinsMin",
            "orderByLeftPowerJoinsMax",
        )

        // Query-builder where methods. Their first string argument is resolved by
        // PowerJoinBuilderRelationReferences.
        val builderWhereMethods = setOf(
            "where",
            "orWhere",
            "whereNot",
            "orWhereNot",
            "whereNull",
            "whereNotNull",
        )

        StringInParameterListCompletion(
            linkedListOf(
                CompletionPair(methodParameterCondition(1, joinCreatingMethods), EloquentRelationsReferences()),
                CompletionPair(methodParameterCondition(1, joinSortingMethods), EloquentRelationsEndingWithFieldReferences()),
                CompletionPair(methodParameterCondition(1, builderWhereMethods), PowerJoinBuilderRelationReferences()),
            ),
        )
    }

    /**
     * A getter, so each read builds new providers. Both non-empty lists target position 2 of
     * join-creating methods: one uses the array-key factory and the other the simple factory,
     * giving two lookup styles for the same argument.
     */
    val completions: StringInParameterListCompletion<PowerJoinRelationNestedCallCompletion>
        get() = StringInParameterListCompletion(
            emptyList(),
            linkedListOf(
                CompletionPair(
                    methodParameterCondition(2, joinCreatingMethods),
                    PowerJoinRelationNestedCallCompletion(PowerJoinArrayKeyLookupFactory.INSTANCE),
                ),
            ),
            linkedListOf(
                CompletionPair(
                    methodParameterCondition(2, joinCreatingMethods),
                    PowerJoinRelationNestedCallCompletion(SimpleLookupElementFactory.INSTANCE),
                ),
            ),
        )
}
