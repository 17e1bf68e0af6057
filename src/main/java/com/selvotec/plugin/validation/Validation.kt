/*
 * Collects, in one singleton, the PHP call patterns where Laravel validation rule strings appear,
 * and pairs each pattern with either SingleValidationRuleReferences or
 * MultipleValidationRuleReferences. Two private helpers build conditions for Laravel Prompts
 * classes and functions that take a validate argument. These are combined with Nova, Filament,
 * Spatie and Livewire conditions through conditionAll and conditionAny into one lazily built
 * StringInParameterListCompletion. A second helper builds the conditions for the table and column
 * arguments of Exists and Unique rules.
 */
package com.selvotec.plugin.validation

import com.selvotec.plugin.common.conditions.string.TrueCondition
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyCondition
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.FunctionFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterConditionWithNames
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.lorlalin.plugin_pack.linkedListOf

/**
 * Holds no mutable state: references is built on first use, while tableNamesCondition and
 * fieldNamesCondition are built when the object is initialised.
 */
object Validation {
    /**
     * Fully qualified PHP name with a leading backslash, matched against the class of a static
     * call such as Rule::exists in getDatabaseCondition.
     */
    const val validationRuleClassFqn = "\\Illuminate\\Validation\\Rule"

    /**
     * Matches a new expression for one of the given prompt classes only when the argument at
     * position, or the argument named validate, is the string being checked, because conditionAll
     * needs both conditions to hold.
     */
    private fun promptClassCondition(position: Int, vararg names: String): MethodCondition {
        // The short names gain a namespace and suffix, so "Text" becomes
        // "\Laravel\Prompts\TextPrompt".
        val fqns = names.map { "\\Laravel\\Prompts\\${it}Prompt" }

        return conditionAll(
            NewClassFqnCondition(fqns),
            ParameterConditionWithNames(
                setOf(position),
                setOf("validate")
            )
        )
    }

    /**
     * This is the function-call form of promptClassCondition: "text" becomes
     * "\Laravel\Prompts\text" with no suffix, and the names are put into a set before
     * FunctionFqnCondition is built.
     */
    private fun promptFunctionCondition(position: Int, vararg names: String): MethodCondition {
        val fqns = names.map { "\\Laravel\\Prompts\\$it" }.toSet()

        return conditionAll(
            FunctionFqnCondition(fqns),
            ParameterConditionWithNames(
                setOf(position),
                setOf("validate")
            )
        )
    }

    /**
     * Kotlin's lazy builds this graph once, on first access, and every later read gets the same
     * instance.
     */
    val references: StringInParameterListCompletion<StringReferences> by lazy {
        // The same condition object is reused in the direct-parameter list and the array-value
        // list, both times with SingleValidationRuleReferences.
        val novaCommonRulesCondition = conditionAll(
            MethodNameCondition("rules", "creationRules", "updateRules"),
            ResolvedClassFqnCondition("\\Laravel\\Nova\\Fields\\Field"),
        )
        // A string passed straight to rules() gets MultipleValidationRuleReferences, but each
        // element of an array passed to it gets SingleValidationRuleReferences.
        val filamentRuleCondition = conditionAll(
            MethodNameCondition("rules"),
            ResolvedClassFqnCondition("\\Filament\\Forms\\Components\\Concerns\\CanBeValidated"),
        )
        // The validate position differs by prompt, and each class form uses the same number as its
        // function form. For example, PasswordPrompt and password() use 4, and SelectPrompt and
        // select() use 5.
        val promptWithoutOptionsValidationCondition = conditionAny(
            promptClassCondition(4, "Password"),
            promptFunctionCondition(4, "password"),
            promptClassCondition(5, "Search", "Select", "Text", "Textarea"),
            promptFunctionCondition(5, "search", "select", "text", "textarea"),
            promptClassCondition(6, "Confirm", "MultiSearch", "MultiSelect"),
            promptFunctionCondition(6, "confirm", "multiselect", "multisearch"),
            promptClassCondition(7, "Suggest"),
            promptFunctionCondition(7, "suggest"),
        )

        // Each list covers one place a string can appear: a direct argument, an element of an
        // array argument, a keyed array value, or an array inside a keyed value. A linked list
        // keeps each list in the order written.
        StringInParameterListCompletion(
            // rules(['string|min:1|max:255'])
            parameterCompletions = linkedListOf(
                CompletionPair(novaCommonRulesCondition, SingleValidationRuleReferences()),
                CompletionPair(
                    conditionAll(
                        MethodNameCondition("rule"),
                        ResolvedClassFqnCondition("\\Filament\\Forms\\Components\\Concerns\\CanBeValidated"),
                    ),
                    SingleValidationRuleReferences(),
                ),
                CompletionPair(filamentRuleCondition, MultipleValidationRuleReferences()),
                CompletionPair(
                    NewClassFqnCondition.createWithParameter(
                        1,
                        "\\Spatie\\ValidationRules\\Rules\\Delimited",
                        "\\Livewire\\Attributes\\Rule",
                        "\\Livewire\\Attributes\\Validate",
                        "\\Livewire\\Features\\SupportValidation\\Rule",
                    ),
                    MultipleValidationRuleReferences(),
                ),
                CompletionPair(promptWithoutOptionsValidationCondition, MultipleValidationRuleReferences()),
            ),
            // rules(['string|min:1|max:255']) for array values.
            arrayValueCompletions = linkedListOf(
                CompletionPair(novaCommonRulesCondition, SingleValidationRuleReferences()),
                CompletionPair(filamentRuleCondition, SingleValidationRuleReferences()),
                CompletionPair(
                    NewClassFqnCondition.createWithParameter(
                        1,
                        "\\Spatie\\ValidationRules\\Rules\\Delimited",
                        "\\Livewire\\Attributes\\Rule",
                        "\\Livewire\\Attributes\\Validate",
                        "\\Livewire\\Features\\SupportValidation\\Rule",
                    ),
                    SingleValidationRuleReferences(),
                ),
                CompletionPair(promptWithoutOptionsValidationCondition, SingleValidationRuleReferences()),
            ),
            // rules(['name' => 'string|min:1|max:255'])
            arrayValueWithKeyCompletions = linkedListOf(
                ArrayKeyValueCompletionPair(
                    TrueCondition.INSTANCE as ArrayKeyCondition,
                    CompletionPair(
                        NewClassFqnCondition.createWithParameter(
                            1,
                            "\\Livewire\\Attributes\\Rule",
                            "\\Livewire\\Attributes\\Validate",
                            "\\Livewire\\Features\\SupportValidation\\Rule",
                        ),
                        MultipleValidationRuleReferences(),
                    )
                ),
                ArrayKeyValueCompletionPair(
                    TrueCondition.INSTANCE as ArrayKeyCondition,
                    CompletionPair(promptWithoutOptionsValidationCondition, MultipleValidationRuleReferences()),
                ),
            ),
            // rules(['name' => 'string|min:1|max:255']) for array values.
            arrayValueWithKeyArrayCompletions = linkedListOf(
                ArrayKeyValueCompletionPair(
                    TrueCondition.INSTANCE as ArrayKeyCondition,
                    CompletionPair(promptWithoutOptionsValidationCondition, SingleValidationRuleReferences()),
                )
            ),
        )
    }

    /**
     * Uses the same parameterIndex for all three call forms, so one index picks the same argument
     * from the constructor, the Rule static method and the Filament method.
     */
    private fun getDatabaseCondition(parameterIndex: Int): MethodCondition {
        return conditionAny(
            // new Exists()
            // new Exists('')
            // e.g. new Unique('users', ''), new Unique('users', 'email', '')
            NewClassFqnCondition.createWithParameter(
                parameterIndex,
                "\\Illuminate\\Validation\\Rules\\Exists",
                "\\Illuminate\\Validation\\Rules\\Unique",
            ),
            // Rule::exists()
            // Rule::exists('')
            // E.g. Rule::unique('users', ''), Rule::unique('users', 'email', '')
            conditionAll(
                methodParameterCondition(parameterIndex, "exists", "unique"),
                StaticClassFqnCondition(validationRuleClassFqn),
            ),
            // Class extends \Filament\Forms\Components\Concerns\CanBeValidated
            // ->exists()
            // ->exists('users')
            // ->exists('users', 'email')
            conditionAll(
                methodParameterCondition(parameterIndex, "exists", "unique"),
                ResolvedClassFqnCondition("\\Filament\\Forms\\Components\\Concerns\\CanBeValidated"),
            ),
        )
    }

    /**
     * Index 1 is the first argument, the table, as in new Unique('users', '').
     */
    val tableNamesCondition = getDatabaseCondition(1)

    /**
     * Index 2 is the second argument, the column, as in Rule::unique('users', '').
     */
    val fieldNamesCondition = getDatabaseCondition(2)
}
