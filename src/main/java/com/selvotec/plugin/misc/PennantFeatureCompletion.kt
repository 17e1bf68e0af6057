/*
 * Offers Pennant feature names as string completions and resolves a written name to its element
 * for navigation. The companion builds the condition and completion pairs that decide where this
 * applies: the global feature helper, the Feature facade's name-taking methods, and array
 * arguments of those methods. Each instance reads the project's feature names from
 * CustomMethods.pennantFeatures. The duplicateFinder each instance was built with decides which
 * names are removed from the suggestions.
 */
package com.selvotec.plugin.misc

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.duplicates.ParameterListDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import icons.LaravelIcons

class PennantFeatureCompletion(
    private val duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE,
) : StringCompletion {

    companion object {

        /**
         * Matches static calls on the Feature facade, given both as the fully qualified name
         * Laravel\Pennant\Feature and as the short name Feature.
         */
        private val facadeCondition =
            StaticClassFqnCondition("Laravel\\Pennant\\Feature", "Feature")

        /**
         * These methods accept a feature name in their parameter list. The set is reused by
         * arrayValueCompletion, so adding a method here also enables it for array values.
         */
        private val arrayAndStringFeatureMethods: Set<String> =
            setOf(
                "activateForEveryone",
                "deactivateForEveryone",
                "purge",
                "load",
                "loadMissing",
                "activate",
                "deactivate",
                "forget"
            )

        /**
         * The feature helper and the value-style facade methods check only the first parameter and
         * keep the default finder. The method-name pair has no parameter index in its condition
         * and removes whatever ParameterListDuplicateFinder reports.
         */
        val parametersCompletion: List<CompletionPair<PennantFeatureCompletion>> =
            listOf(
                CompletionPair(
                    condition = functionParameterCondition(1, "feature"),
                    completion = PennantFeatureCompletion(),
                ),
                CompletionPair(
                    condition = conditionAll(
                        MethodNameCondition(arrayAndStringFeatureMethods),
                        facadeCondition,
                    ),
                    completion = PennantFeatureCompletion(
                        duplicateFinder = ParameterListDuplicateFinder.INSTANCE
                    ),
                ),
                CompletionPair(
                    condition = conditionAll(
                        methodParameterCondition(
                            1,
                            "active",
                            "value",
                            "inactive",
                            "when",
                            "unless"
                        ),
                        facadeCondition,
                    ),
                    completion = PennantFeatureCompletion(),
                ),
            )

        /**
         * Array form: the first parameter of the shared methods, plus values and the all/some
         * active or inactive checks. Names reported by ArrayValuesDuplicateFinder are removed.
         */
        val arrayValueCompletion: CompletionPair<PennantFeatureCompletion> =
            CompletionPair(
                condition = conditionAll(
                    methodParameterCondition(
                        1,
                        arrayAndStringFeatureMethods
                            .plus(
                                setOf(
                                    "values",
                                    "allAreActive",
                                    "someAreActive",
                                    "allAreInactive",
                                    "someAreInactive",
                                )
                            )
                    ),
                    facadeCondition,
                ),
                completion = PennantFeatureCompletion(
                    duplicateFinder = ArrayValuesDuplicateFinder.INSTANCE
                ),
            )

    }

    /**
     * Makes the project's feature names distinct, then removes every element equal to one returned
     * by findDuplicates. For example, names [a, b, a, c] with duplicates [b] yield a and c.
     */
    override fun complete(
        context: CompletionContext,
        target: CompletionTarget,
        set: CompletionResultSet
    ) {
        (CustomMethods.pennantFeatures.getAllValues(context.project)
            .distinct() - duplicateFinder.findDuplicates(target))
            .forEach {
                set.addElement(SimpleLookup(it, LaravelIcons.laravel))
            }
    }

    /**
     * Returns null rather than an empty list when no element matches target.contents; otherwise
     * returns a one-element list.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        return CustomMethods.pennantFeatures
            .getElement(context.project, target.contents)?.let {
                listOf(it)
            }
    }

}
