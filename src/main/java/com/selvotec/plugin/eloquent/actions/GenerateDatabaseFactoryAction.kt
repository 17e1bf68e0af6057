/*
 * Adds a code generation action for Eloquent model classes that creates a database factory from
 * the settings stored under the createDatabaseFactory id. The shared base action and handler do
 * the work; this file only supplies the settings id and the dialog that picks the generated class
 * name.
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

class GenerateDatabaseFactoryAction: BaseEloquentGenerationAction() {

    override fun getSettingsFetch(): CodeGenerationFetch {
        // This id must match the one given to Handler below, since both select the same generation
        // settings.
        return CodeGenerationFetch.FetchById("createDatabaseFactory")
    }

    override fun getHandler(dataContext: DataContext): RefactoringActionHandler {
        return Handler()
    }

    private class Handler: BaseEloquentGenerationActionHandler(CodeGenerationFetch.FetchById("createDatabaseFactory")) {

        override fun getGenerationClassName(
            settings: LaravelIdeaSettings,
            generationSettings: CodeGenerationSettings,
            file: PsiFile?,
            phpClass: PhpClass,
        ): GenerationClassName? {
            // The dialog starts from the model's bare class name with no prefix, and the model's
            // FQN is passed under the key written here; the nullable result is returned unchanged.
            return CodeGenerationDialog(
                settings,
                generationSettings,
                file?.virtualFile,
                phpClass.name,
                mapOf("createDatabaseClassFactory.eloquentClass" to phpClass.presentableFQN)
            ).result
        }
    }
}
