/*
 * Offers an editor intention that turns a pipe-separated validation rules string, which may be
 * built from concatenated literals, into a PHP array literal with one quoted element per rule.
 * getLiteral decides availability: it takes the string literal under the caret, climbs to the
 * outermost concatenation and requires that the statically resolved value of that expression
 * contains a '|'. isAvailable also requires a ValidationRuleReference on the literal, and invoke
 * passes the literal to processLiteral, which recomputes the same root, builds the array from text
 * and swaps it in.
 */
package com.selvotec.plugin.validation.actions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.TokenSet
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.stringValues.StaticStringValueResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.validation.references.ValidationRuleReference
import icons.LaravelIcons

class MakeArrayFromValidationStringAction : IntentionAction, Iconable {
    /**
     * True because processLiteral edits the PSI tree by replacing the root expression.
     */
    override fun startInWriteAction() = true
    override fun getText() = "Convert rules string to array"
    override fun getFamilyName() = "MakeArrayFromValidationStringAction"
    override fun getIcon(flags: Int) = LaravelIcons.validation

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        // The '== true' turns a missing literal, and so a null reference array, into false.
        return getLiteral(project, editor, file)?.references?.any { it is ValidationRuleReference } == true
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        // Quietly does nothing if the caret no longer sits on a qualifying literal.
        processLiteral(project, getLiteral(project, editor, file) ?: return)
    }
}

fun getLiteral(project: Project, editor: Editor?, file: PsiFile?): StringLiteralExpression? {
    if (editor == null || file == null) return null
    if (LaravelIdeaSettings.getInstance(project).disabled()) return null

    // findElementAt returns the leaf token inside the string, so its parent is taken to reach the
    // StringLiteralExpression.
    val element = file.findElementAt(editor.caretModel.offset)?.parent
    if (element !is StringLiteralExpression) return null

    val root = findRootExpression(element)
    // A concatenation whose value cannot be resolved statically, for example one containing a
    // variable, yields null and hides the action.
    val rootString = StaticStringValueResolver().recursiveGet(root, 0)?.value ?: return null

    // A single rule with no '|' has nothing to split, so no action is offered.
    if (rootString.indexOf('|') == -1) return null

    return element
}

fun processLiteral(project: Project, literal: StringLiteralExpression) {
    val root = findRootExpression(literal)

    val rootString = StaticStringValueResolver().recursiveGet(root, 0)?.value ?: return

    val quote = quoteCharOf(root)

    // Example: 'required|max:' . '255' resolves to required|max:255 and becomes ['required',
    // 'max:255']; an empty segment, as in 'a||b', becomes ''.
    val arrayCreation = PhpPsiElementFactory.createPhpPsiFromText(
        project,
        TokenSet.create(PhpElementTypes.ARRAY_CREATION_EXPRESSION),
        "[" + rootString.split('|').joinToString { "$quote$it$quote" } + "]",
    ) ?: return

    // The root is replaced rather than the literal so every concatenated piece disappears with it.
    root.replace(arrayCreation)
}

/**
 * For a literal that is not an operand of a concatenation, the literal itself is returned.
 */
private fun findRootExpression(element: PsiElement): PsiElement {
    var current: PsiElement = element
    while (current.parent is ConcatenationExpression) {
        current = current.parent
    }

    return current
}

private fun quoteCharOf(element: PsiElement): Char =
    when (element) {
        is StringLiteralExpression -> if (element.isSingleQuote) '\'' else '"'
        is ConcatenationExpression -> {
            // Because quoteCharOf never returns null, the right operand is consulted only when the
            // left operand is null; a left operand such as a variable already yields a single
            // quote.
            element.leftOperand?.let { quoteCharOf(it) }
                ?: element.rightOperand?.let { quoteCharOf(it) }
                ?: '\''
        }
        else -> '\''
    }

fun findFirstLiteralIn(element: PsiElement): StringLiteralExpression? =
    when (element) {
        is StringLiteralExpression -> element
        is ConcatenationExpression ->
            element.leftOperand?.let { findFirstLiteralIn(it) }
                ?: element.rightOperand?.let { findFirstLiteralIn(it) }
        else -> null
    }
