/*
 * Holds the generation settings for action classes: a fixed id, title, "Actions" default
 * namespace, base class, empty suffix and template name are handed to the base settings class.
 * This type adds only a file-template code generator and a name-field label.
 */
package com.selvotec.plugin.packages.loris_actions

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.FileTemplateCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings

class LaravelActionCodeGenerationSettings :
    ClassCodeGenerationSettings(
        id = "createLaravelAction",
        title = "Create Laravel Action",
        defaultNamespace = "Actions",
        defaultBaseClass = "Lorisleiva\\Actions\\Action",
        classSuffix = "",
        templateName = "Laravel Ideal Action",
    ) {
    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings,
    ): FileTemplateCodeGenerator {
        // A new generator is built on each call and bound to this settings object.
        return FileTemplateCodeGenerator(generationClassName, this, settings)
    }

    override fun getNameLabel(settings: LaravelIdeaSettings): String = "Action class name:"
}
