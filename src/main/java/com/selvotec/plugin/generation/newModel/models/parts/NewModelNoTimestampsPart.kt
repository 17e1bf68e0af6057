/*
 * Turns off timestamps on the generated model. When attributes are on, it adds the Eloquent
 * without-timestamps attribute; otherwise it adds a public $timestamps = false field.
 */
package com.selvotec.plugin.generation.newModel.models.parts

import com.selvotec.plugin.eloquent.EloquentSpecificAttributes
import com.selvotec.plugin.generation.newModel.fields.ClassCustomEmptyAttribute
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode

class NewModelNoTimestampsPart: NewModelPart {
    override fun modifyModelClass(modelClass: ClassCode, dto: NewModelDto) {
        if (dto.settings.codeGeneration.newModelSettings.useAttributes(dto.settings)) {
            ClassCustomEmptyAttribute(modelClass, EloquentSpecificAttributes.withoutTimestampsAttributeFqn.value)
        } else {
            // The field line is added as a list holding one line.
            modelClass.fields.add(listOf("public \$timestamps = false;"))
        }
    }
}
