/*
 * Turns one completion rule, given as plain set-valued properties, into a completion registrar
 * whose type depends on place and whose match condition is built only from the non-empty sets.
 * createRegistrar calls either buildCondition, for argument and array places, or
 * buildClassMethodCondition, for return places. buildCondition joins with OR up to three
 * alternatives: method-name matches, function matches and new-class matches. Every alternative is
 * also joined with AND to the parameter filter, and only method-name matches are further joined
 * with AND to the class filters. A registrar is created only when at least one usable condition
 * exists; otherwise createRegistrar returns null.
 */
package com.selvotec.plugin.extension.customConfig.models.completion

import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodCondition
import com.selvotec.plugin.common.psi.method.conditions.FunctionFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.FunctionNameCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.methodConditionAll
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterConditionWithNames
import com.selvotec.plugin.common.psi.method.conditions.ParametersCondition
import com.selvotec.plugin.common.psi.method.conditions.ParentClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.ParentTraitFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassParentFqnCondition

@Suppress("unused")
class CompletionCondition {
    /**
     * Selects the registrar kind in createRegistrar; any string not listed there falls back to the
     * parameter registrar.
     */
    var place: String = "parameter"

    /**
     * Read only by the arrayValueWithKey and arrayValueWithKeyArray places, which pass it to their
     * registrars next to the condition.
     */
    var keys: Set<String> = emptySet()

    /**
     * Argument positions used by addParametersCondition; when parameterNames is also set, both
     * sets go into a single ParameterConditionWithNames.
     */
    var parameters: Set<Int> = emptySet()
    var parameterNames: Set<String> = emptySet()

    var functionFqn: Set<String> = emptySet()
    var functionNames: Set<String> = emptySet()
    /**
     * Merged with functionNames into one set before matching, so the two properties are
     * interchangeable.
     */
    var functions: Set<String> = emptySet()
    var methodNames: Set<String> = emptySet()
    /**
     * Merged with methodNames; this merged set is required both for the method branch and for
     * every return place.
     */
    var methods: Set<String> = emptySet()

    /**
     * The four class sets narrow only method-name matches, not function or new-class matches;
     * return places use classParentFqn alone.
     */
    var classNames: Set<String> = emptySet()
    var classFqn: Set<String> = emptySet()
    var classParentFqn: Set<String> = emptySet()
    var classTraitFqn: Set<String> = emptySet()

    /**
     * Each non-empty new-class set becomes a separate alternative, and these are joined with OR in
     * getNewClassCondition.
     */
    var newClassNames: Set<String> = emptySet()
    var newClassFqn: Set<String> = emptySet()
    var newClassParentFqn: Set<String> = emptySet()


    /**
     * Each branch uses `?: return null`, so a missing condition makes the whole call return null
     * rather than building a registrar. For example, place "returnString" with only functionNames
     * set gives a null buildClassMethodCondition, and no registrar is created.
     */
    fun <T : Any> createRegistrar(): DynamicConfigCompletionRegistrar<T>? {
        return when (place) {
            "parameter" -> ParameterCompletionRegistrar(buildCondition() ?: return null)

            "arrayKey" -> ArrayKeyCompletionRegistrar(buildCondition() ?: return null)
            "arrayValue" -> ArrayValueCompletionRegistrar(buildCondition()?: return null)

            "arrayOnlyKey" -> ArrayOnlyKeyCompletionRegistrar(buildCondition()?: return null)

            "arrayValueWithKey" -> ArrayValueWithKeyCompletionRegistrar(
                buildCondition()?: return null,
                keys
            )

            "arrayValueWithKeyArray" -> ArrayValueWithKeyArrayCompletionRegistrar(
                buildCondition()?: return null,
                keys
            )

            "arrayInArrayOnlyKey" -> ArrayInArrayOnlyKeyCompletionRegistrar(
                buildCondition()?: return null
            )

            "arrayInArrayValue" -> ArrayInArrayCompletionRegistrar(
                buildCondition()?: return null
            )

            "arrayInArrayKey" -> ArrayInArrayKeyCompletionRegistrar(
                buildCondition()?: return null
            )


            "returnString" -> ReturnStringCompletionRegistrar(
                buildClassMethodCondition()?: return null
            )

            "returnArrayKey" -> ReturnArrayKeyCompletionRegistrar(
                buildClassMethodCondition()?: return null
            )

            "returnArrayValue" -> ReturnArrayValueCompletionRegistrar(
                buildClassMethodCondition()?: return null
            )

            "returnArrayValueWithKey" -> ReturnArrayValueWithKeyCompletionRegistrar(
                buildClassMethodCondition()?: return null
            )

            "returnInArrayValueWithKey" -> ReturnInArrayValueWithKeyCompletionRegistrar(
                buildClassMethodCondition()?: return null
            )

            "returnArrayOnlyKey" -> ReturnArrayOnlyKeyCompletionRegistrar(
                buildClassMethodCondition()?: return null
            )

            else -> ParameterCompletionRegistrar(buildCondition() ?: return null)
        }
    }

    /**
     * The three branches are joined with OR, so a call site matching any configured branch
     * qualifies; with no method, function or new-class set configured, null is returned.
     */
    private fun buildCondition(): MethodCondition? {
        val conditions: List<MethodCondition> = listOfNotNull(
            getClassCondition(),
            getFunctionCondition(),
            getNewClassCondition(),
        )
        if (conditions.isEmpty()) return null
        return conditionAny(conditions)
    }

    /**
     * Example: methodNames {"get"}, parameters {0}, classNames {"Repo"} gives
     * all(all(MethodName{get}, Parameter(0)), any(any(StaticClassName, ResolvedClassName))).
     */
    private fun getClassCondition(): MethodCondition? {
        val methodList = this.methodNames + this.methods
        if (methodList.isEmpty()) return null
        return addClassCondition(addParametersCondition(MethodNameCondition(methodList)))
    }

    /**
     * The parameter filter is applied to each new-class alternative separately; takeIf turns an
     * all-empty configuration into null instead of an OR over nothing.
     */
    private fun getNewClassCondition(): MethodCondition? {
        return listOfNotNull(
            if (this.newClassFqn.isNotEmpty()) {
                addParametersCondition(
                    NewClassFqnCondition(this.newClassFqn)
                )
            } else null,
            if (this.newClassNames.isNotEmpty()) {
                addParametersCondition(
                    NewClassNameCondition(this.newClassNames)
                )
            } else null,
            if (this.newClassParentFqn.isNotEmpty()) {
                addParametersCondition(
                    NewClassParentFqnCondition(this.newClassParentFqn)
                )
            } else null,
        ).takeIf { it.isNotEmpty() }?.let(::conditionAny)
    }

    /**
     * With both sets empty, the condition is returned unwrapped. parameterNames takes precedence
     * over parameters. When it is empty, parameters {1} yields ParameterCondition(1) and {0, 2}
     * yields ParametersCondition; the else branch is reached only with two or more indexes,
     * because the empty case returned earlier.
     */
    private fun addParametersCondition(thisCondition: MethodCondition): MethodCondition {
        if (this.parameterNames.isEmpty() && this.parameters.isEmpty()) return thisCondition
        return conditionAll(
            thisCondition,
            when {
                this.parameterNames.isNotEmpty() -> ParameterConditionWithNames(
                    this.parameters,
                    this.parameterNames
                )

                this.parameters.size == 1 -> ParameterCondition(
                    this.parameters.first()
                )

                else -> ParametersCondition(
                    this.parameters
                )
            }
        )
    }

    /**
     * The class filters are joined with OR among themselves, then with AND to the method
     * condition, so matching any one class filter is enough.
     */
    private fun addClassCondition(thisCondition: MethodCondition): MethodCondition {
        val classConditions = listOfNotNull(
            getClassNameCondition(),
            getClassFqnCondition(),
            getClassParentFqnCondition(),
            getTraitCondition(),
        )
        if (classConditions.isEmpty()) return thisCondition
        return conditionAll(
            thisCondition,
            conditionAny(classConditions)
        )
    }

    /**
     * A name matches either as the class in a static call or as the resolved class of the
     * receiver.
     */
    private fun getClassNameCondition(): MethodCondition? {
        if (this.classNames.isEmpty()) return null
        return conditionAny(
            StaticClassNameCondition(this.classNames),
            ResolvedClassNameCondition(this.classNames),
        )
    }

    /**
     * The FQNs are normalized once with getNormalizedNamespace and then shared by the static check
     * and the resolved check, so both compare the same form.
     */
    private fun getClassFqnCondition(): MethodCondition? {
        if (this.classFqn.isEmpty()) return null
        val normalizedClassFqn = this.classFqn.map { it.getNormalizedNamespace() }.toSet()
        return conditionAny(
            StaticClassFqnCondition(normalizedClassFqn, true),
            ResolvedClassFqnCondition(normalizedClassFqn),
        )
    }

    private fun getClassParentFqnCondition(): MethodCondition? {
        if (this.classParentFqn.isEmpty()) return null
        return ParentClassFqnCondition(this.classParentFqn)
    }

    private fun getTraitCondition(): MethodCondition? {
        if (this.classTraitFqn.isEmpty()) return null
        return ParentTraitFqnCondition(this.classTraitFqn)
    }

    /**
     * When names and FQNs are both given, each gets its own parameter filter and either may match;
     * otherwise only the non-empty kind is used.
     */
    private fun getFunctionCondition(): MethodCondition? {
        val functionList = this.functionNames + this.functions
        if (functionList.isEmpty() && this.functionFqn.isEmpty()) return null
        return when {
            functionList.isNotEmpty() && this.functionFqn.isNotEmpty() -> conditionAny(
                addParametersCondition(FunctionFqnCondition(this.functionFqn)),
                addParametersCondition(FunctionNameCondition(functionList)),
            )

            functionList.isNotEmpty() -> addParametersCondition(FunctionNameCondition(functionList))

            else -> addParametersCondition(FunctionFqnCondition(this.functionFqn))
        }
    }

    /**
     * Return places ignore parameters, classNames, classFqn, classTraitFqn and the new-class and
     * function sets. The method names are required, and the only extra restriction is a parent
     * class FQN, joined with AND when present.
     */
    private fun buildClassMethodCondition(): ClassMethodCondition? {
        val methodList = this.methodNames + this.methods
        return when {
            methodList.isEmpty() -> null
            this.classParentFqn.isNotEmpty() -> methodConditionAll(
                MethodNameCondition(methodList.toSet()),
                ParentClassFqnCondition(this.classParentFqn),
            )

            else -> MethodNameCondition(methodList.toSet())
        }
    }
}
