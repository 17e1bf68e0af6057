/*
 * Collects the model's field names in meta order, leaves out service fields, and adds the rest to
 * the generated class as the fillable set. Settings decide whether this is written as an attribute
 * or a field.
 */
package com.selvotec.plugin.generation.newModel.models.parts

import com.selvotec.plugin.generation.newModel.fields.ClassFillableAttribute
import com.selvotec.plugin.generation.newModel.fields.ClassFillableField
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode

class NewModelFillablePart: NewModelPart {
    override fun modifyModelClass(modelClass: ClassCode, dto: NewModelDto) {
        val modelMeta = dto.modelMeta
        val ignoreFields = modelMeta.serviceFieldNames
        val fillableFields = modelMeta.orderedFields()
            .filterNot { ignoreFields.contains(it.name) }
            .map { it.name }
        // When no fields remain, nothing is added, so the class gets no empty fillable
        // declaration.
        if (fillableFields.isEmpty()) {
            return
        }
        if (dto.settings.codeGeneration.newModelSettings.useAttributes(dto.settings)) {
            ClassFillableAttribute(modelClass, dto.settings, fillableFields)
        } else {
            ClassFillableField(modelClass, dto.settings, fillableFields)
        }
    }
}
