/*
 * Editor provider for PHP files that contain at least one Eloquent model class while Laravel
 * support is on. It opens such a file as a text editor paired with a ModelPreviewEditor preview
 * titled "Model UI". Its HIDE_DEFAULT_EDITOR policy makes this combined editor take the place of
 * the default editor for those files.
 */
package com.selvotec.plugin.eloquent.editor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.TextEditorWithPreview
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.eloquent.isEloquentModel
import com.selvotec.plugin.extension.settings.laravelEnabled

/** Opens PHP files holding an Eloquent model as the text editor beside its "Model UI" preview. */
class ModelPreviewEditorProvider : FileEditorProvider {
    override fun accept(project: Project, file: VirtualFile): Boolean {
        if (!project.laravelEnabled()) return false
        val phpFile = PsiManager.getInstance(project).findFile(file) as? PhpFile ?: return false
        // The whole PSI tree is searched, so a model class anywhere in the file qualifies.
        return PsiTreeUtil.findChildrenOfType(phpFile, PhpClass::class.java).any { it.isEloquentModel() }
    }

    override fun createEditor(project: Project, file: VirtualFile): FileEditor {
        val textEditor = TextEditorProvider.getInstance().createEditor(project, file) as TextEditor
        // The preview gets the text side's own Editor instance.
        return TextEditorWithPreview(textEditor, ModelPreviewEditor(textEditor.editor, project, file), "Model UI")
    }

    override fun getEditorTypeId(): String = "laravel-model-ui"

    override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR
}
