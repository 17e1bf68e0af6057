/*
 * Offers container string keys as completions inside array brackets and resolves those keys to
 * their declarations for go-to. Both paths first check the literal with isCorrectLiteral and then
 * read the project's facade data from LaravelIdeaSettings. Completion lists every known key, while
 * navigation looks up only the literal's contents.
 */
package com.selvotec.plugin.facades

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.helpers.getPossibleClassFqnListWithDeepTypeFetch
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons

class ContainerStringsInArrayCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {
    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        set: CompletionResultSet
    ) {
        // The caret sits on a token inside the literal, so that token's parent must be the string
        // literal itself; any other position ends without suggestions.
        val literal =
            completionParameters.originalPosition?.parent as? StringLiteralExpression ?: return

        if (!isCorrectLiteral(literal)) return

        val facades = LaravelIdeaSettings.getInstance(literal.project).facades

        facades.getAllContainerStrings()
            .forEach {
                // Each entry's key becomes the inserted text, and its value is shown as the type
                // text beside it.
                set.addElement(
                    LookupElementBuilder.create(it.key)
                        .withTypeText(it.value)
                        .withIcon(LaravelIcons.laravel)
                )
            }
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val stringLiteral = sourceElement as? StringLiteralExpression ?: return null

        if (!isCorrectLiteral(stringLiteral)) return null

        val facades = LaravelIdeaSettings.getInstance(stringLiteral.project).facades

        // Returns null when no declaration is known for the key, so this handler then offers no
        // targets.
        return facades.getContainerStringDeclaration(stringLiteral.contents)?.toTypedArray()
    }

    private fun isCorrectLiteral(literal: StringLiteralExpression): Boolean {
        // Checks if string is inside `[]` and expression before it `app` or some class
        val variable = (literal.parent?.parent as? ArrayAccessExpression)?.firstPsiChild as? PhpTypedElement
            ?: return false

        // For `$app['cache']`, the receiver is a variable named app, and it is accepted without
        // any type resolution.
        if (variable is Variable && variable.name == "app") {
            return true
        }


        // Otherwise, for `$container['cache']`, the receiver's type is expanded to its possible
        // class FQNs. The literal is accepted only if at least one of them is in
        // ContainerStrings.containerClasses.
        val type = variable.type

        return type.getPossibleClassFqnListWithDeepTypeFetch(literal.project)
            .intersect(ContainerStrings.containerClasses)
            .isNotEmpty()
    }
}
