/*
 * Generates a resource controller class from a template and fills its PARAM placeholder with the
 * action parameter. The HTTP Request class is always added to the usages. When the
 * createResourceController.class option names a class whose eloquentInfo resolves in the project,
 * PARAM is a typed model parameter. Otherwise PARAM is a plain $id.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.request.Request
import com.lorlalin.plugin_pack.strings.decapitalize

class ResourceControllerCodeGenerator(
    private val generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings
) : CodeGenerator {
    private val fileTemplate = ClassFileTemplate(generationClassName, generationSettings, settings)

    override fun generateCode() {
        fileTemplate.usages.add(Request.illuminateHttpRequestClassFqn)

        val templateParameters = mutableMapOf<String, String>()
        // An absent option is treated as an empty string, so both cases take the $id fallback
        // below.
        val eloquentClassFqn = generationClassName.options["createResourceController.class"] ?: ""
        if (eloquentClassFqn.isNotEmpty()) {
            val eloquentInfo = eloquentClassFqn.eloquentInfo(settings.project)
            if (eloquentInfo != null) {
                // The type part is whatever usages.add returns for the model's FQN. The variable
                // is the decapitalized model class name, so a model class named Post gives a
                // parameter ending in $post.
                templateParameters["PARAM"] = fileTemplate.usages.add(eloquentInfo.modelClass.presentableFqn) + " $" + eloquentInfo.modelClass.className.decapitalize()
            } else {
                // An FQN with no resolvable model info falls back to $id, the same as when no
                // model option is given.
                templateParameters["PARAM"] = "$"+"id"
            }
        } else {
            templateParameters["PARAM"] = "$"+"id"
        }

        fileTemplate.generateClassCode(templateParameters)
    }
}
