/*
 * Registers the extract-Blade-component refactoring and gives each invocation a new
 * ExtractBladeComponentHandler.
 */
package com.selvotec.plugin.blade.actions.extractComponent

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.RefactoringActionHandler
import com.selvotec.plugin.blade.actions.BaseBladeRefactoringAction
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class ExtractBladeComponentAction : BaseBladeRefactoringAction() {
    override fun getHandler(dataContext: DataContext): RefactoringActionHandler {
        return ExtractBladeComponentHandler()
    }

    override fun isAvailableOnElementInEditorAndFile(
        element: PsiElement, editor: Editor, file: PsiFile, context: DataContext
    ): Boolean {
        val project = element.project
        val settings = LaravelIdeaSettings.getInstance(project)
        // The action is offered only where the shared Blade checks pass and the project's
        // configured framework version supports Blade components.
        return isBladeActionAvailable(settings, editor, file) &&
                settings.frameworkVersion().bladeComponents()
    }
}
