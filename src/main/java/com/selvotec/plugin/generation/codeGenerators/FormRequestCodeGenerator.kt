/*
 * Generates a form request class by filling the template's FIELDS placeholder with validation rule
 * entries. The entries come from an Eloquent model's metadata merged with the extra rules or, when
 * no model is resolved, from the extra rules alone. Class names used by the extra rules are added
 * as imports before either path renders the file.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.validation.EloquentValidation
import com.selvotec.plugin.validation.ValidationRuleDefinition

class FormRequestCodeGenerator (
    generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
    private val additionalRules: Map<String, List<ValidationRuleDefinition>> = emptyMap(),
    openInEditor: Boolean = true,
    private val getEloquentModelMeta: () -> EloquentModelMeta? = { generationClassName.getEloquentInfo(settings, "createFormRequest.eloquentClass") },
) : CodeGenerator {
    private val fileTemplate = ClassFileTemplate(generationClassName, generationSettings, settings, openInEditor = openInEditor)
    // When the file will open in the editor, "//" is appended after the fields; otherwise nothing
    // is added.
    private val userFocusString = if (openInEditor) "//" else "";

    override fun generateCode() {
        val modelMeta = getEloquentModelMeta()

        // A class used by several fields is imported only once because of distinct.
        val useClasses = additionalRules
            .flatMap { rules -> rules.value.mapNotNull { it.classFqns } }
            .flatten()
            .distinct()
        useClasses.forEach { fileTemplate.usages.add(it) }

        if (modelMeta == null) {
            val fieldsCode = generateFieldsFromRules()
            fileTemplate.generateClassCode(mapOf(
                "FIELDS" to (fieldsCode + userFocusString),
            ))
            return
        }

        val fieldsCode = EloquentValidation.getEloquentModelValidationArray(settings.project, modelMeta, additionalRules)

        fileTemplate.generateClassCode(mapOf(
            "FIELDS" to (fieldsCode + userFocusString),
        ))
    }

    fun canGenerate(): Boolean {
        return this.fileTemplate.canCreateFile()
    }

    private fun generateFieldsFromRules(): String {
        if (additionalRules.isEmpty()) {
            return ""
        }

        // A single non-literal rule anywhere forces array style for every field, even when the
        // personal setting is off.
        val hasAnyNotLiteralRules = additionalRules.values.any { rules -> rules.any { !it.isLiteral } }
        val arrayStyleFormat = settings.personalSettings().eloquentValidationArrayStyleFormat || hasAnyNotLiteralRules

        val generationSettings = settings.codeGeneration
        // Each field becomes one entry ending in a comma, and entries are joined with newlines, so
        // two fields give two lines.
        return additionalRules.map { (fieldName, rules) -> 
            ValidationRuleDefinition.getArrayKey(fieldName, rules, generationSettings, arrayStyleFormat) + ","
        }.joinToString("\n")
    }
}
