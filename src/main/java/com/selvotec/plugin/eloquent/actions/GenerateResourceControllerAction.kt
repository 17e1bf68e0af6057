/*
 * Adds an action that generates a resource controller for an Eloquent PHP class through the code
 * generation dialog under the "createResourceController" settings id. The action and its handler
 * fetch settings by that shared id. The suggested name always begins with getPrefix's output. The
 * pluralControllerName setting decides whether the rest is the model's short name or a name
 * derived through getEloquentTableNameFromFqn and fromSnakeToCamelCase.
 */
package com.selvotec.plugin.eloquent.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.psi.PsiFile
import com.intellij.refactoring.RefactoringActionHandler
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getEloquentTableNameFromFqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.actions.CodeGenerationFetch
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.CodeGenerationDialog
import com.lorlalin.plugin_pack.strings.fromSnakeToCamelCase

class GenerateResourceControllerAction : BaseEloquentGenerationAction() {
    override fun getSettingsFetch(): CodeGenerationFetch = CodeGenerationFetch.FetchById("createResourceController")

    override fun getHandler(dataContext: DataContext): RefactoringActionHandler = Handler()

    /**
     * The id must stay identical to the one in getSettingsFetch, or the action and the handler
     * would use different settings entries.
     */
    private class Handler : BaseEloquentGenerationActionHandler(CodeGenerationFetch.FetchById("createResourceController")) {
        override fun getGenerationClassName(
            settings: LaravelIdeaSettings,
            generationSettings: CodeGenerationSettings,
            file: PsiFile?,
            phpClass: PhpClass
        ): GenerationClassName? {
            // The if expression is the right operand of "+", so the prefix is added in both
            // branches. Only the part after the prefix depends on the setting.
            return CodeGenerationDialog(
                settings, generationSettings,
                file?.virtualFile,
                getPrefix(file, settings, generationSettings, phpClass) +
                    if (settings.codeGeneration.pluralControllerName) {
                        // The short name is first turned into a table-style snake_case name, which
                        // is then converted to camel case. With the setting off, the name is used
                        // unchanged.
                        phpClass.name.getEloquentTableNameFromFqn().fromSnakeToCamelCase()
                    } else phpClass.name,
                mapOf("createResourceController.class" to phpClass.presentableFQN)
            ).result
        }
    }
}
