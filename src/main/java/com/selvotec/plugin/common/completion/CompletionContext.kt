/*
 * Describes the call site a string literal is completed in, so completion data can choose matching
 * strings. It gives the called name, the expression the call is made on, and the arguments.
 * Subclasses fill these in for each kind of call site, and the project settings are read once at
 * construction.
 */
package com.selvotec.plugin.common.completion

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

abstract class CompletionContext(
    @JvmField val project: Project, @JvmField val referenceElement: PsiElement?
) {
    @JvmField
    val settings = LaravelIdeaSettings.getInstance(project)

    abstract val name: String?
    abstract val classReference: PhpTypedElement?
    abstract val mainReference: PsiPolyVariantReference?

    abstract val isMethod: Boolean
    abstract fun getPossibleClassFqn(deep: Boolean = true): List<String?>?
    abstract fun getParameter(index: Int): PsiElement?
    abstract fun getParameterAmount(): Int
    abstract fun guessParameterIndex(): Int?
    abstract fun guessParameterName(): String?
}
