/*
 * Configures the "Create View" action using the "Laravel Ideal View" template and passes
 * generation to ViewFileCodeGenerator. Names are completed by a NewClassCompletionProvider and
 * checked by the ViewNameValidator singleton.
 */
package com.selvotec.plugin.generation.models.settings.fileGenerations

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.ViewFileCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.completion.NewClassCompletionProvider
import com.selvotec.plugin.generation.ui.validators.ViewNameValidator

class ViewCodeGenerationSettings : CodeGenerationSettings(
    id = "createView",
    title = "Create View",
    templateName = "Laravel Ideal View",
) {
    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings,
    ): ViewFileCodeGenerator {
        return ViewFileCodeGenerator(generationClassName, this, settings)
    }

    override fun getNameLabel(settings: LaravelIdeaSettings): String {
        return "View name:"
    }

    /**
     * Builds a new provider on every call, passing an empty string and "." as its two arguments.
     */
    override fun getCompletionProvider(settings: LaravelIdeaSettings) = NewClassCompletionProvider("", ".")

    override fun getValidator() = ViewNameValidator.INSTANCE
}
