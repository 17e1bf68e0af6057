/*
 * Converts the value of a key/value entry into validation rule definitions. A string is split on
 * pipes into one rule per segment. An array literal yields one rule per convertible item, and any
 * other expression becomes at most one rule.
 */
package com.selvotec.plugin.validation

import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.PhpExpression
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression

/**
 * Returns null when there is no value or the value is not a PHP expression. For example,
 * 'required|max:5' gives two rules, 'required' and 'max:5'.
 */
fun KeyValueElement.collectValueRules(): List<ValidationRuleDefinition>? {
    val v = value ?: return null
    return when (v) {
        is ArrayCreationExpression -> v.collectValueRules()
        is StringLiteralExpression -> v.contents.split("|").map { ValidationRuleDefinition(it) }
        is PhpExpression -> ValidationRuleDefinition.fromExpression(v)?.let { listOf(it) }
        else -> null
    }
}


/**
 * Only direct array value children are read, and items that fromExpression cannot convert are
 * dropped rather than failing the list.
 */
private fun ArrayCreationExpression.collectValueRules(): List<ValidationRuleDefinition> {
    return PhpPsiUtil.getChildren<PhpPsiElement>(this) { it.node.elementType == PhpElementTypes.ARRAY_VALUE }
        .mapNotNull { arrayValue ->
            arrayValue.firstPsiChild?.let { ValidationRuleDefinition.fromExpression(it) }
        }
}
