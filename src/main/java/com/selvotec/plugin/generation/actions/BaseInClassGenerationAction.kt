/*
 * Base of editor actions that generate code for a PHP class. The action is offered only in an
 * editor and never for a selection of elements. It is available when the plugin is enabled for the
 * project, a PHP class is found, the subclass's settings fetch yields settings, and the subclass
 * accepts that class.
 */
package com.selvotec.plugin.generation.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.actions.BaseRefactoringAction
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

abstract class BaseInClassGenerationAction : BaseRefactoringAction() {
    abstract fun getSettingsFetch(): CodeGenerationFetch

    abstract fun getPhpClassAvailability(phpClass: PhpClass, settings: LaravelIdeaSettings): Boolean

    override fun isAvailableInEditorOnly(): Boolean = true

    override fun isEnabledOnElements(elements: Array<out PsiElement>): Boolean = false

    override fun isAvailableOnElementInEditorAndFile(element: PsiElement, editor: Editor, file: PsiFile, context: DataContext): Boolean {
        val settings = LaravelIdeaSettings.getInstance(element.project)
        if (!settings.enabled()) return false
        // The class enclosing the caret is preferred, then the first class in the file, so the
        // caret need not be inside the class.
        val phpClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java)
            ?: PsiTreeUtil.findChildOfType(file, PhpClass::class.java)
            ?: return false
        return getSettingsFetch().fetch(settings) != null && getPhpClassAvailability(phpClass, settings)
    }
}
