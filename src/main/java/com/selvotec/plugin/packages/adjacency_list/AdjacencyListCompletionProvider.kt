/*
 * Offers string completions inside arguments of the package's recursive relation builder calls,
 * and stays off unless the project's adjacency-list package service exists and is enabled. The
 * provider object hands the getCompletions factory to its base class and only overrides disabled.
 * Each CompletionPair couples a condition with the completion to run there; the condition is met
 * when the string sits at the given position in a call to a method from any of the listed name
 * sets.
 */
package com.selvotec.plugin.packages.adjacency_list

import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.providers.BaseStringParameterCompletionProvider
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.packages.adjacency_list.completions.AdjacencyListRelationFieldCompletion
import com.selvotec.plugin.packages.adjacency_list.completions.AdjacencyListTablesCompletion
import com.selvotec.plugin.packages.adjacency_list.completions.RelationFieldCompletionType
import com.lorlalin.plugin_pack.linkedListOf

internal object AdjacencyListCompletionProvider : BaseStringParameterCompletionProvider(getCompletions) {
    /**
     * Both a missing service and one that reports itself not enabled count as disabled.
     */
    override fun disabled(element: StringLiteralExpression): Boolean {
        val instance = element.project.getService(LaravelAdjacencyListPackage::class.java)

        return instance == null || !instance.enabled()
    }
}

/**
 * Positions depend on the call's argument layout. For hasManyOfDescendants, the string at position
 * 2 completes fields of the related model and position 3 fields of the calling model.
 * belongsToManyOfDescendants uses 6, 5 and 2 for related field, own field and table, and the morph
 * methods use 7, 6 and 3.
 */
private val getCompletions: () -> StringInParameterListCompletion<StringCompletion> = lambda@{ ->
    StringInParameterListCompletion(
        linkedListOf(
            CompletionPair(
                conditionAny(
                    methodParameterCondition(2, AdjacencyListRelationMethods.relationMethodNames),
                    methodParameterCondition(6, AdjacencyListRelationMethods.belongsToRelationMethodNames),
                    methodParameterCondition(7, AdjacencyListRelationMethods.morphedRelationMethodNames)
                ),
                AdjacencyListRelationFieldCompletion(RelationFieldCompletionType.COMPLETE_RELATION)
            ),
            CompletionPair(
                conditionAny(
                    methodParameterCondition(3, AdjacencyListRelationMethods.relationMethodNames),
                    methodParameterCondition(5, AdjacencyListRelationMethods.belongsToRelationMethodNames),
                    methodParameterCondition(6, AdjacencyListRelationMethods.morphedRelationMethodNames),
                ),
                AdjacencyListRelationFieldCompletion(RelationFieldCompletionType.COMPLETE_SELF)
            ),
            CompletionPair(
                conditionAny(
                    methodParameterCondition(3, AdjacencyListRelationMethods.morphedRelationMethodNames),
                    methodParameterCondition(2, AdjacencyListRelationMethods.belongsToRelationMethodNames),
                ),
                AdjacencyListTablesCompletion()
            )
        )
    )
}
