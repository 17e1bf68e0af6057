/*
 * Adds an action that generates a Nova resource for an Eloquent PHP class by opening the code
 * generation dialog with the "createNovaResource" settings. The same id is given twice, once to
 * getSettingsFetch and once to the handler's base constructor. The handler then suggests a name
 * from getPrefix plus the model's short name and passes on the model's presentable FQN.
 */
package com.selvotec.plugin.eloquent.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.psi.PsiFile
import com.intellij.refactoring.RefactoringActionHandler
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.actions.CodeGenerationFetch
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.CodeGenerationDialog

class GenerateNovaResourceAction : BaseEloquentGenerationAction() {
    override fun getSettingsFetch(): CodeGenerationFetch = CodeGenerationFetch.FetchById("createNovaResource")

    override fun getHandler(dataContext: DataContext): RefactoringActionHandler = Handler()

    /**
     * If this id differs from the one in getSettingsFetch, the handler works from another settings
     * entry than the action.
     */
    private class Handler : BaseEloquentGenerationActionHandler(CodeGenerationFetch.FetchById("createNovaResource")) {
        // The dialog receives the current file's virtual file, or null when there is no file. Its
        // result becomes this method's possibly null return value.
        override fun getGenerationClassName(
            settings: LaravelIdeaSettings,
            generationSettings: CodeGenerationSettings,
            file: PsiFile?,
            phpClass: PhpClass
        ): GenerationClassName? = CodeGenerationDialog(
            settings, generationSettings, file?.virtualFile,
            getPrefix(file, settings, generationSettings, phpClass) + phpClass.name,
            mapOf("createNovaResource.eloquentClass" to phpClass.presentableFQN)
        ).result
    }
}
