/*
 * Reads an element's current Blade component tag names and view name, so the refactoring listener
 * can run the same lookups before and after a refactoring and compare the results.
 */
@file:JvmName("BladeRefactoringListenerProviderKt")

package com.selvotec.plugin.blade.refactoring

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

internal fun getBladeComponentTagNames(settings: LaravelIdeaSettings, element: PsiElement): List<String>? {
    val bladeComponentManager = settings.bladeComponentManager ?: return null
    val tagNames: List<String>? = when (element) {
        is BladeFileImpl -> bladeComponentManager.getTagNamesForViewFile(element)
        is PhpClass -> bladeComponentManager.getTagNamesForPhpClass(element.fqn)
        else            -> null
    }
    // An empty tag list becomes null, so callers need only a null check.
    if (tagNames.isNullOrEmpty()) {
        return null
    }
    return tagNames
}

internal fun getViewName(settings: LaravelIdeaSettings, element: PsiElement): String? {
    // Only files can have a view name; classes and other elements give null.
    if (element !is PsiFile) return null
    val projectViews = settings.moduleSystem.projectViews
    return projectViews.getViewName(element.virtualFile ?: return null)
}
