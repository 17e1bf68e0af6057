/*
 * Offers string completions inside the parameters of specific relation method calls. A lambda
 * builds a linked list of pairs, each joining a condition made from a parameter position and a set
 * of method names with a completion source. The provider object hands that lambda to its base
 * class, and it turns itself off when the project has no enabled package service.
 */
package com.selvotec.plugin.packages.has_many_deep

import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.providers.BaseStringParameterCompletionProvider
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.lorlalin.plugin_pack.linkedListOf

/**
 * Each invocation builds a new list. Position 3 of hasManyDeep or hasOneDeep uses
 * HasManyDeepForeignCompletions(1), position 4 uses HasManyDeepForeignCompletions(0), and position
 * 2 of withIntermediate or withPivot uses intermediate-field completions.
 */
internal val getCompletions = { StringInParameterListCompletion<StringCompletion>(arrayValueCompletions =
    linkedListOf(
        CompletionPair(
            methodParameterCondition(
                3, setOf("hasManyDeep", "hasOneDeep")
            ), HasManyDeepForeignCompletions(1)
        ),
        CompletionPair(
            methodParameterCondition(
                4, setOf("hasManyDeep", "hasOneDeep")
            ), HasManyDeepForeignCompletions(0)
        ),
        CompletionPair(
            methodParameterCondition(
                2, setOf("withIntermediate", "withPivot")
            ), HasManyDeepIntermediateFieldCompletions()
        ),
    )) }

/**
 * The base class receives the lambda itself rather than a built list.
 */
object EloquentHasManyDeepCompletionProvider : BaseStringParameterCompletionProvider(getCompletions) {
    // Disabled unless the has-many-deep package service is present and enabled
    override fun disabled(element: StringLiteralExpression) = element.project.getService(
        EloquentHasManyDeepPackage::class.java
    )?.enabled() != true
}
