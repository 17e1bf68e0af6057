/*
 * Describes one generated file: its name pattern, namespace, directory, base classes and template.
 * register only resolves the template's paths. createCodeGenerationSettings joins this file's
 * values with the owning CodeGenerationModel into an anonymous ClassCodeGenerationSettings, which
 * supplies the code generator, the input validator and the fallback base class.
 */
package com.selvotec.plugin.extension.customConfig.models.codeGeneration

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.selvotec.plugin.generation.ui.validators.ClassFqnValidator
import com.selvotec.plugin.generation.ui.validators.ClassNameWithoutNamespaceValidator
import com.selvotec.plugin.generation.ui.validators.MigrationNameValidator
import com.selvotec.plugin.generation.ui.validators.ValueValidator

class CodeGenerationFileModel : DynamicConfigRegistrar {
    /**
     * The escaped dollar keeps the ${...} placeholder as literal text instead of Kotlin string
     * interpolation.
     */
    var name = "\${INPUT_CLASS|className}.php"
    var appNamespace = ""
    var directory = ""
    var baseClass = ""
    var fallbackBaseClass: String? = null
    var template = CodeGenerationFileTemplateModel()

    override fun register(context: RegistrarContext) {
        // getCode can only find a file after this resolves the template paths.
        template.register(context)
    }

    /**
     * The id, name, suffix and parameters come from the model, and the namespace, base class and
     * directory come from this file. Parameters whose createOption returns null are dropped.
     */
    fun createCodeGenerationSettings(model: CodeGenerationModel): ClassCodeGenerationSettings {
        return object : ClassCodeGenerationSettings(
            model.id,
            model.name,
            appNamespace,
            baseClass,
            model.classSuffix,
            "",
            directory,
            model.parameters.mapNotNull { it.createOption() },
            false
        ) {
            override fun getCodeGenerator(
                generationClassName: GenerationClassName,
                settings: LaravelIdeaSettings
            ): CustomConfigCodeGenerator {
                // Here `this` is the anonymous settings object, not the file model.
                return CustomConfigCodeGenerator(model, generationClassName, this, settings)
            }

            override fun getValidator(): ValueValidator {
                // A non-empty regex takes precedence over inputFilter. matches needs the whole
                // value to match, so "[A-Z]\w*" accepts "User" but rejects "user". A malformed
                // pattern throws when getValidator is called.
                if (model.regex.isNotEmpty()) {
                    val regex = Regex(model.regex)
                    return object : ValueValidator {
                        override fun validate(value: String): String? {
                            if (!regex.matches(value))
                                return "Invalid value"
                            return null
                        }
                    }
                }
                // Any filter value other than the migration and class-name constants falls through
                // to the fully qualified class validator.
                return when {
                    model.inputFilter == CodeGenerationModel.FILTER_MIGRATION -> MigrationNameValidator()
                    model.inputFilter == CodeGenerationModel.FILTER_CLASS_NAME -> ClassNameWithoutNamespaceValidator.INSTANCE
                    else -> ClassFqnValidator.INSTANCE
                }
            }

            override fun getFallbackBaseClass(): String? {
                // The label makes this read the outer file model's field.
                return this@CodeGenerationFileModel.fallbackBaseClass
            }
        }
    }
}
