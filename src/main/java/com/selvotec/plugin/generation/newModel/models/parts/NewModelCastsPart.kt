/*
 * Adds the new model's cast entries to the generated model class, using a casts method or a casts
 * field.
 */
package com.selvotec.plugin.generation.newModel.models.parts

import com.selvotec.plugin.generation.newModel.fields.ClassCastsField
import com.selvotec.plugin.generation.newModel.fields.ClassCastsMethod
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode

class NewModelCastsPart: NewModelPart {
    override fun modifyModelClass(modelClass: ClassCode, dto: NewModelDto) {
        // Maps each field name to its cast name. Fields not flagged for casts are skipped, as are
        // types with no cast name. If a name repeats, toMap keeps the last cast.
        val casts = dto.fields
            .filter { it.addToCasts }
            .mapNotNull { field ->
                field.type.castName?.let { field.name to it }
            }
            .toMap()
        // The method form needs both framework support and the user setting; otherwise the field
        // form is used.
        if (
            dto.settings.frameworkVersion().hasCastsMethod() &&
            dto.settings.codeGeneration.newModelSettings.useCastsMethod
        ) {
            ClassCastsMethod(modelClass, dto.settings, casts)
        } else {
            ClassCastsField(modelClass, dto.settings, casts)
        }
    }
}
