/*
 * Builds the project's list of validation rule names by joining rules taken from validate-prefixed
 * methods of ValidatesAttributes and Validator classes, traits and interfaces with rules from
 * CustomMethods. The standard list comes from PhpIndex and is kept in rulesCache, tied to the PSI
 * modification count so it is rebuilt after code changes. Resolving a rule name to its PSI element
 * checks standard rules first and falls back to the custom rule element.
 */
package com.selvotec.plugin.validation

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiModificationTracker
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase

private val rulesCache = PsiElementCache<List<StandardValidationRule>>("laravel-validation-rules")

/**
 * These names start with "validate" but are excluded from the rule list by the filter below.
 */
private val validateMethodExceptions = setOf("validate", "validated", "validateWithBag")

fun Project.getValidationRules(): List<ValidationRule> = getStandardValidationRules() + getCustomValidationRules()

/**
 * The first standard rule with this name wins; custom rules are searched only when none matches.
 */
fun Project.getReferenceForRule(name: String): PsiElement? = getStandardValidationRules().firstOrNull { it.name == name }?.method ?: CustomMethods.validationRules.getElement(this, name)

private fun Project.getStandardValidationRules(): List<StandardValidationRule> = rulesCache.getCachedValue(this) {
    val phpIndex = PhpIndex.getInstance(this)
    // distinctBy keeps the first rule per name, so a method found through several classes, traits
    // or interfaces yields one entry.
    CachedValueProvider.Result(listOf("ValidatesAttributes", "Validator")
        .flatMap { phpIndex.getClassesByName(it) + phpIndex.getTraitsByName(it) + phpIndex.getInterfacesByName(it) }
        .flatMap { it.ownMethods.toList() }
        .filter { it.name.startsWith("validate") && it.name !in validateMethodExceptions }
        .flatMap { method -> getStandardRulesFromMethod(method) }
        .distinctBy { it.name }, PsiModificationTracker.MODIFICATION_COUNT)
}

/**
 * May return more than one rule, so a single method can add aliases.
 */
fun getStandardRulesFromMethod(method: Method) : List<StandardValidationRule> {
    // Strip the "validate" prefix from the method name
    val ruleName = fromCamelToSnakeCase(method.name.substring(8))
    // Parameters are asked for only when a third method parameter exists and has no default value.
    val asksParameters = method.parameters.size > 2 && method.parameters[2].defaultValue == null
    val rule = StandardValidationRule(ruleName, method, asksParameters)
    // alpha_num and email never ask for parameters; boolean and integer also add bool and int
    // aliases that share the method.
    return when (ruleName) {
        "alpha_num" -> listOf(StandardValidationRule("alpha_num", method, false))
        "email" -> listOf(StandardValidationRule("email", method, false))
        "boolean" -> listOf(rule, StandardValidationRule("bool", method, asksParameters))
        "integer" -> listOf(rule, StandardValidationRule("int", method, asksParameters))
        else -> listOf(rule)
    }
}

/**
 * Each custom value is wrapped in a ValidationRule that has no linked method.
 */
private fun Project.getCustomValidationRules(): List<ValidationRule> = CustomMethods.validationRules.getAllValues(this).map { ValidationRule(it) }
