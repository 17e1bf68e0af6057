/*
 * Generates a class from a template that imports a user class. The user class FQN is read from the
 * option keyed by userClassParameterId, normalized without its first slash, and added to usages
 * with the suffix "Model". No template parameters are set.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.selvotec.plugin.common.getNormalizedNamespaceWithoutFirstSlash
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

class UserClassAddingCodeGenerator(
    private val userClassParameterId: String,
    private val generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    settings: LaravelIdeaSettings
) : CodeGenerator {
    private val fileTemplate = ClassFileTemplate(generationClassName, generationSettings, settings)

    override fun generateCode() {
        val templateParameters = mutableMapOf<String, String>()

        // An absent option stops generation with CodeGenerationFailed before any class code is
        // generated.
        val userClassFqn = generationClassName.options[userClassParameterId] ?: throw CodeGenerationFailed("User class does not exist")
        fileTemplate.usages.addWithSuffix(userClassFqn.getNormalizedNamespaceWithoutFirstSlash(), "Model")

        // The parameter map is passed empty, so the import added above is the only input beyond
        // the template itself.
        fileTemplate.generateClassCode(templateParameters)
    }
}
