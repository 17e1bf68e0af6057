/*
 * Runs the extract-Blade-component refactoring on an editor selection in three steps. First a
 * code-generation dialog collects the component's name and options, then a parameter dialog edits
 * the variables found in the selection, and finally BladeComponentCodeHelper performs the
 * extraction. A missing selection, missing generation settings or a cancelled dialog ends the
 * action before extraction.
 */
package com.selvotec.plugin.blade.actions.extractComponent

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.RefactoringActionHandler
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.options.SimplerBladeComponentTypeOption
import com.selvotec.plugin.generation.ui.CodeGenerationDialog
import com.selvotec.plugin.generation.ui.codeGenerationOptions.PreparedCodeGenerationOptionsProvider

class ExtractBladeComponentHandler : RefactoringActionHandler {
    override fun invoke(project: Project, editor: Editor, psiFile: PsiFile, dataContext: DataContext) {
        // Without selected text there is nothing to extract.
        editor.selectionModel.selectedText ?: return

        val settings = LaravelIdeaSettings.getInstance(project)
        val codeGenerationSettings = settings
            .getCodeGenerationSettings("createBladeComponent")
            ?: return
        val bladeComponentCodeGeneration = codeGenerationSettings
        // These option ids are used both by the CheckboxOption declarations below and by the
        // getOptionValue lookups after the dialogs, so the two must stay identical.
        val openFileOption = "internal.bladeComponentOpenFile"
        val mergeClassAttributeOption = "internal.bladeComponentMergeClassAttribute"
        val virtualFile: VirtualFile? = psiFile.virtualFile
        val options = listOf<CodeGenerationOption>(
            SimplerBladeComponentTypeOption(),
            CheckboxOption(openFileOption, "Open file after create", "", false),
            CheckboxOption(mergeClassAttributeOption, "Try to add an \$attributes->class() call", "", true)
        )
        // A null result from the generation dialog ends the action.
        val generationClassName = CodeGenerationDialog(
            settings, bladeComponentCodeGeneration, virtualFile, "", mapOf(),
            PreparedCodeGenerationOptionsProvider(options)
        ).result ?: return
        val codeGenerator = BladeComponentCodeHelper(
            generationClassName, bladeComponentCodeGeneration, settings, editor, psiFile
        )

        if (!CreateBladeComponentDialog(project, editor, psiFile, codeGenerator)
                .showAndChangeVariables()
        ) return

        // The two checkbox values decide whether the new file is opened and whether the
        // class-attribute merge is tried.
        codeGenerator.extractBladeFile(
            generationClassName.getOptionValue(openFileOption),
            generationClassName.getOptionValue(mergeClassAttributeOption)
        )
        editor.selectionModel.removeSelection()
    }

    /**
     * Element-based invocation does nothing; this handler only acts from an editor selection.
     */
    override fun invoke(project: Project, psiElements: Array<out PsiElement>, dataContext: DataContext) {}
}
