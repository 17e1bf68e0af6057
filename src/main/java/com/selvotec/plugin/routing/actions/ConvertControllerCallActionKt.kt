/*
 * Shared helpers for both conversion intentions. getLiteral finds the string literal at the caret,
 * and controllerCallsPredicate tells whether a reference points at a controller. processLiteral
 * replaces the literal with PHP code naming the resolved class. The intentions call getLiteral
 * from isAvailable and call processLiteral inside their write action.
 */
@file:JvmName("ConvertControllerCallActionKt")

package com.selvotec.plugin.routing.actions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.tree.TokenSet
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.routing.helpers.getControllerActionCall
import com.selvotec.plugin.routing.references.route.RouteClassInActionReference
import com.selvotec.plugin.routing.references.route.RouteClassReference
import com.selvotec.plugin.routing.references.route.RouteClassWithMethodReference

val controllerCallsPredicate = { it: PsiReference -> it is RouteClassReference || it is RouteClassWithMethodReference || it is RouteClassInActionReference }

fun getLiteral(project: Project, editor: Editor?, file: PsiFile?): StringLiteralExpression? {
    if (editor == null || file == null) {
        return null
    }

    if (LaravelIdeaSettings.getInstance(project).disabled()) {
        return null
    }

    val caretOffset = editor.caretModel.offset
    // findElementAt returns the leaf token at the caret, so the check is on its parent being the
    // literal itself.
    return file.findElementAt(caretOffset)?.parent as? StringLiteralExpression
}

fun processLiteral(project: Project, literal: StringLiteralExpression) : String? {
    val quote = if (literal.isSingleQuote) '\'' else '"'
    // Only the first matching reference is resolved, and if it does not resolve to a PhpClass the
    // literal is left unchanged.
    val controllerClass = (literal.references.find(controllerCallsPredicate)?.resolve() as? PhpClass)
            ?: return "Could not find controller class"

    val text = literal.contents
    val action = text.getControllerActionCall().action
    val controllerFqn = controllerClass.getFqnObject()
    // The returned text is the class name written into the generated expression.
    val controllerClassName = UseClassInserter(literal).insertFqn(controllerFqn)
    // With action index, class name UserController and a single-quoted literal, the array text is
    // [UserController::class, 'index']. An empty action gives UserController::class alone. The
    // literal's quote style is kept for the action string.
    val expr =  if (action != "") {
        PhpPsiElementFactory.createPhpPsiFromText(project, TokenSet.create(PhpElementTypes.ARRAY_CREATION_EXPRESSION), "[${controllerClassName}::class, ${quote}${action}${quote}]")
    } else {
        PhpPsiElementFactory.createPhpPsiFromText(project, TokenSet.create(PhpElementTypes.CLASS_CONSTANT_REFERENCE), "${controllerClassName}::class")
    }
    expr?.let { literal.replace(it) }
    // null means success, and a non-null message is what callers may display.
    return if (expr == null) "Internal error" else null
}
