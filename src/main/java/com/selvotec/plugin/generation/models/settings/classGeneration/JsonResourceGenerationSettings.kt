/*
 * Configures generation of a JSON resource class with a "Resource" suffix. It uses the framework's
 * JsonResource as its base class, and JsonResourceCodeGenerator produces the code.
 */
package com.selvotec.plugin.generation.models.settings.classGeneration

import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.JsonResourceCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.EloquentClassOption

/**
 * Finding relation resources defaults to on, and hiding relation fields defaults to off. The
 * Eloquent class option is optional, so the user may give no model.
 */
class JsonResourceGenerationSettings : ClassCodeGenerationSettings(
    id = "createJsonResource",
    title = "Create Json Resource",
    defaultNamespace = "Http\\Resources",
    defaultBaseClass = FrameworkClasses.jsonResource.presentableFqn,
    classSuffix = "Resource",
    templateName = "Laravel Ideal Json Resource",
    options = listOf(
        CheckboxOption("createJsonResource.findRelations", "Find relation resources", "", true),
        CheckboxOption("createJsonResource.hideRelationFields", "Hide fields participated in relations", "", false),
        EloquentClassOption("createJsonResource.eloquentClass", "Eloquent class (optional)", true),
    )
) {
    /**
     * The generator reads the three options above to decide which model fields and relations to
     * emit.
     */
    override fun getCodeGenerator(generationClassName: GenerationClassName, settings: LaravelIdeaSettings) =
        JsonResourceCodeGenerator(generationClassName, this, settings)
}
