/*
 * Offers DTO generation as an action inside PHP classes that extend the class named by
 * Request.illuminateHttpRequestClassFqn. The action and its handler both use the same predefined
 * dtoFromRequest settings. When it runs, the handler derives a DTO name from the request class. It
 * then opens the generation dialog with that name and the request's fully qualified name preset,
 * and returns the dialog's result.
 */
package com.selvotec.plugin.request.dto

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.psi.PsiFile
import com.intellij.refactoring.RefactoringActionHandler
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.actions.BaseInClassGenerationAction
import com.selvotec.plugin.generation.actions.BaseInClassGenerationActionHandler
import com.selvotec.plugin.generation.actions.CodeGenerationFetch
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.CodeGenerationDialog
import com.selvotec.plugin.request.Request
import icons.LaravelIcons

class GenerateDtoFromLaravelFormRequestAction : BaseInClassGenerationAction() {
    override fun getSettingsFetch(): CodeGenerationFetch = CodeGenerationFetch.Predefined(dtoFromRequest)

    init {
        templatePresentation.icon = LaravelIcons.request
    }

    /**
     * Only subclasses of the request class make the action available.
     */
    override fun getPhpClassAvailability(phpClass: PhpClass, settings: LaravelIdeaSettings): Boolean =
        phpClass.isExtends(Request.illuminateHttpRequestClassFqn)

    override fun getHandler(dataContext: DataContext): RefactoringActionHandler = Handler()

    private class Handler : BaseInClassGenerationActionHandler(CodeGenerationFetch.Predefined(dtoFromRequest)) {
        override fun getGenerationClassName(
            settings: LaravelIdeaSettings,
            generationSettings: CodeGenerationSettings,
            file: PsiFile?,
            phpClass: PhpClass
        ): GenerationClassName? {

            val directory = file?.virtualFile
            val prefix = getPrefix(file, settings, generationSettings, phpClass)
            // For example, StoreUserRequest becomes StoreUser, and a name without that suffix is
            // kept whole.
            val className = phpClass.name.removeSuffix("Request")

            return CodeGenerationDialog(
                settings, generationSettings, directory, prefix.plus(className),
                mapOf("createFormRequestDto.formRequestClass" to phpClass.presentableFQN)
            ).result
        }

        // Accepts any class here and leaves the request-subclass check to getPhpClassAvailability.
        override fun checkPhpClass(phpClass: PhpClass) = true

        // Namespace guessing uses the createFormRequest settings id, not this generator's own
        // createFormRequestDto id.
        override fun getBaseSettingsIdForGuessNamespaces() = "createFormRequest"
    }
}
