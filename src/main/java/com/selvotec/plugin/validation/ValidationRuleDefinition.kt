/*
 * Turns PHP PSI elements into validation rule definitions and renders them as generated array
 * source. fromExpression records each rule's text, whether it needs quoting, the class FQNs it
 * references and the variable names it relies on. getArrayKey then joins several definitions into
 * one "field => rules" entry.
 */
package com.selvotec.plugin.validation

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.PhpExpression
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.generation.LaravelCodeGeneration

/**
 * Allows to generate proper string with quotes or the raw expression text
 */
data class ValidationRuleDefinition(
    val text: String,
    val isLiteral: Boolean = true,
    val classFqns: List<String>? = null,
    val externalVariables: List<String> = emptyList()
) {

    override fun toString() = text
    /**
     * Literal rules are wrapped by the generation's quoting, while expressions are emitted
     * verbatim.
     */
    fun quote(generation: LaravelCodeGeneration): String {
        return if (isLiteral) generation.quote(text) else text
    }

    companion object {
        fun fromExpression(element: PhpPsiElement): ValidationRuleDefinition? {
            val comments = mutableListOf<String>()
            PhpPsiUtil.getDocCommentFor(element)?.let {
                comments.add(it.text)
            }

            // The string and variable branches come before the general PhpExpression branch
            // because `when` takes the first branch that matches.
            return when (element) {
                is StringLiteralExpression -> ValidationRuleDefinition(element.contents)
                is Variable -> ValidationRuleDefinition("$" + element.name, false, externalVariables = listOf(element.name))
                is PhpExpression -> {
                    val classRefs = PsiTreeUtil.findChildrenOfType(element, ClassReference::class.java)
                        .filter { !it.type.isNotExtendablePrimitiveType() }
                        .mapNotNull { it.fqn }
                    // Only declarations and $this are kept, each stored with its "$" prefix.
                    val variableNames = PsiTreeUtil.findChildrenOfType(element, Variable::class.java)
                        .filter { it.isDeclaration || it.name == "this" }
                        .map { "$" + it.name }
                    val selfStaticNames = PsiTreeUtil.findChildrenOfType(element, ClassReference::class.java)
                        .filter { it.name in listOf("self", "static") }
                        .mapNotNull { it.name }
                    // distinct() removes repeats, such as $this appearing twice in one expression.
                    val names = (variableNames + selfStaticNames).distinct()

                    ValidationRuleDefinition(element.text, false, classRefs, names)
                }
                else -> null
            }
        }

        fun getArrayKey(fieldName: String, rules: List<ValidationRuleDefinition>, generationSettings: LaravelCodeGeneration, arrayStyleFormat: Boolean) =
            generationSettings.quote(fieldName) +
                    " => " +
                    if (arrayStyleFormat) {
                        "[${rules.joinToString(",") { it.quote(generationSettings) }}]"
                    } else {
                        // Pipe style joins the rules by toString(), so ["required", "email"]
                        // becomes quote("required|email"), and expression rules are placed inside
                        // it unquoted.
                        generationSettings.quote(rules.joinToString("|"))
                    }
    }
}
