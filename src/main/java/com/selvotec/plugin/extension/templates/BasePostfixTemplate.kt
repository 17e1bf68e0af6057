/*
 * Base for PHP postfix templates that wrap the selected expression in a call to the given function
 * name. For example, typing $user.dd expands to dd($user);.
 */
package com.selvotec.plugin.extension.templates

import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpExpression
import com.jetbrains.php.postfixCompletion.PhpPostfixUtils
import com.jetbrains.php.postfixCompletion.PhpStringBasedPostfixTemplate

abstract class BasePostfixTemplate(private val functionName: String) : PhpStringBasedPostfixTemplate(
    functionName,
    "$functionName(expr)",
    PhpPostfixUtils.selectorAllExpressionsWithCurrentOffset()
) {
    /**
     * The template is offered only when the element's direct parent is a PHP expression.
     */
    override fun isApplicable(context: PsiElement, copyDocument: Document, newOffset: Int): Boolean =
        context.parent is PhpExpression

    override fun getTemplateString(element: PsiElement): String {
        // The dollar sign is kept in a variable so that the raw string holds the literal template
        // variable $expr$ without Kotlin interpolating it. With "dd" the result is dd($expr$);.
        val dollar = "\$"
        return """
            $functionName(${dollar}expr$dollar);
        """.trimIndent()
    }
}
