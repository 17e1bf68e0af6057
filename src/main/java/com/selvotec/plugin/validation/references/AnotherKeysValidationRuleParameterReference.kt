/*
 * Completes a parameter inside a validation rule string with the string keys of the other entries
 * in the same rules array. It never resolves to a target and returns null when asked to handle a
 * rename.
 */
package com.selvotec.plugin.validation.references

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.references.RangedStringReference
import icons.LaravelIcons

class AnotherKeysValidationRuleParameterReference(
    literal: StringLiteralExpression,
    private val arrayHash: ArrayHashElement,
    private val arrayCreation: ArrayCreationExpression,
    begin: Int,
    end: Int,
) :
    RangedStringReference(literal, begin, end) {

    override fun resolve() = null

    override fun getCanonicalText() = "Validation rule parameter"

    override fun handleElementRename(newElementName: String): PsiElement? = null

    /**
     * Drops the entry owning this rule and any key without a static string value; e.g. keys name,
     * email and password give name and password when the rule sits under email.
     */
    override fun getVariants() =
        arrayCreation.hashElements.asSequence()
            .filter { it != arrayHash }
            .mapNotNull { it.key.getStringValue()?.value }
            .map { SimpleLookup(it, LaravelIcons.validation) }
            .toList().toTypedArray()
}
