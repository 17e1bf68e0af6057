/*
 * Base for refactorings that act on the selected text of a Blade file in the editor; subclasses
 * call isBladeActionAvailable to require that the plugin is enabled, the file is Blade and text is
 * selected.
 */
package com.selvotec.plugin.blade.actions

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.actions.BaseRefactoringAction
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** A refactoring on the selected text of a Blade file in the editor. */
abstract class BaseBladeRefactoringAction : BaseRefactoringAction() {
    override fun isAvailableInEditorOnly(): Boolean = true

    /**
     * Invoking on elements outside the editor is never enabled, so only the editor path counts.
     */
    override fun isEnabledOnElements(elements: Array<PsiElement>): Boolean = false

    protected fun isBladeActionAvailable(settings: LaravelIdeaSettings, editor: Editor, file: PsiFile): Boolean =
        settings.enabled() && file is BladeFileImpl && editor.selectionModel.hasSelection()
}
