/*
 * Configures generation of a custom Eloquent cast class with a "Cast" suffix. The class is built
 * from a plain file template, and the generator is offered only on framework versions that support
 * Eloquent casts.
 */
package com.selvotec.plugin.generation.models.settings.classGeneration

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.FileTemplateCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName

class EloquentCastGenerationSettings : ClassCodeGenerationSettings(
    id = "createEloquentCast",
    title = "Create Eloquent Cast",
    defaultNamespace = "Casts",
    defaultBaseClass = "Illuminate\\Contracts\\Database\\Eloquent\\CastsAttributes",
    classSuffix = "Cast",
    templateName = "Laravel Ideal Eloquent Cast"
) {
    override fun getCodeGenerator(generationClassName: GenerationClassName, settings: LaravelIdeaSettings) =
        FileTemplateCodeGenerator(generationClassName, this, settings)

    /**
     * When this returns false for the current framework version, the generator is hidden.
     */
    override fun isAvailable(settings: LaravelIdeaSettings) = settings.frameworkVersion().supportsEloquentCasts()
}
