/*
 * Completes the parameter of an email validation rule with a fixed list of six mode names. It
 * never resolves to a target and returns null when asked to handle a rename, so it serves only for
 * completion.
 */
package com.selvotec.plugin.validation.references

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.references.RangedStringReference
import icons.LaravelIcons

class EmailValidationRuleParameterReference(literal: StringLiteralExpression, begin: Int, end: Int) :
    RangedStringReference(literal, begin, end) {

    override fun resolve() = null

    override fun getCanonicalText() = "Email validation rule parameter"

    override fun handleElementRename(newElementName: String): PsiElement? = null

    override fun getVariants() =
        listOf("rfc", "strict", "dns", "spoof", "filter", "filter_unicode")
            .map { SimpleLookup(it, LaravelIcons.validation) }
            .toTypedArray()
}
