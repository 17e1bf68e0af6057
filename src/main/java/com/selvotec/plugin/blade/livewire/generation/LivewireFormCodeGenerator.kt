/*
 * Builds a Livewire form class whose public properties mirror an Eloquent model's fields, each
 * with a validation attribute. generateCode gets the model metadata from the injected lambda and
 * fills the ClassCode of a GeneratedClassFile with one part per field. It then renders the file
 * and, for EloquentInfo models, warns about empty fields. If there is no metadata, the class is
 * still rendered with no properties.
 */
package com.selvotec.plugin.blade.livewire.generation

import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.checkAndWarnAboutFieldEmptiness
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.selvotec.plugin.validation.EloquentValidation

/**
 * The default lambda reads the model chosen under the createLivewireForm.eloquentClass key.
 * Passing another lambda replaces that lookup.
 */
class LivewireFormCodeGenerator(
    private val generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
    private val getEloquentModelMeta: () -> EloquentModelMeta? = {
        generationClassName.getEloquentInfo(settings, "createLivewireForm.eloquentClass")
    }
) : CodeGenerator {
    private val generatedFile = GeneratedClassFile(generationClassName, generationSettings, settings)

    override fun generateCode() {
        val eloquentModelMeta = getEloquentModelMeta()
        if (eloquentModelMeta != null) {
            processFields(generatedFile.classCode, eloquentModelMeta)
        }
        // Runs after processFields, so the field parts are already in classCode when the file is
        // rendered.
        generatedFile.generateClassCode()
        if (eloquentModelMeta is EloquentInfo) eloquentModelMeta.checkAndWarnAboutFieldEmptiness(settings)
    }

    fun canGenerate(): Boolean {
        return generatedFile.canCreateFile()
    }

    private fun processFields(classCode: ClassCode, eloquentModelMeta: EloquentModelMeta) {
        // Excludes the exact name token, the model's service fields, and any name containing
        // _token. For example, remember_token is dropped but tokens is kept.
        val fieldsToIgnore = setOf("token") + eloquentModelMeta.serviceFieldNames
        // Without Livewire settings for the project, no properties are added, but generateCode
        // still renders the class.
        val livewireSettings = LivewireSettings.getInstance(settings.project) ?: return

        // One validated public property per model field
        eloquentModelMeta
            .orderedFields()
            .filter { !fieldsToIgnore.contains(it.name) && !it.name.contains("_token") }
            .forEach { eloquentField ->
                object : ClassCodePart(classCode) {
                    override fun addCode() {
                        // Each field becomes two lines. The first is an attribute whose class
                        // comes from the version's validateAttributeFqn, with the field's rules as
                        // its argument. The second is a public property set to an empty string
                        // quoted per code-generation settings.
                        classCode.fields.add(
                            listOf(
                                "#[${classCode.addFqn(livewireSettings.livewireVersion.validateAttributeFqn)}(${
                                    EloquentValidation.getStringOrArrayForField(eloquentField, settings.project)
                                })]",
                                "public $" + eloquentField.name + " = " + settings.codeGeneration.quote("") + ";"
                            )
                        )
                    }
                }
            }
    }
}
