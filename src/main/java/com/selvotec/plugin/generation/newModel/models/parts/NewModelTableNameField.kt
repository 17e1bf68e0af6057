/*
 * Sets the model's table name, either as a class attribute or as a field, depending on the new
 * model settings. It contributes no columns, relations or migration lines.
 */
package com.selvotec.plugin.generation.newModel.models.parts

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.newModel.fields.ClassTableAttribute
import com.selvotec.plugin.generation.newModel.fields.ClassTableField
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart

class NewModelTableNameField(
    private val settings: LaravelIdeaSettings,
    private val tableName: String
) : NewModelPart {
    override fun modifyModelClass(modelClass: ClassCode, dto: NewModelDto) {
        // The choice reads the settings from the dto, while the created part receives the settings
        // given to the constructor.
        val part: ClassCodePart = if (dto.settings.codeGeneration.newModelSettings.useAttributes(dto.settings)) {
            ClassTableAttribute(modelClass, settings, tableName)
        } else {
            ClassTableField(modelClass, settings, tableName)
        }
    }
}
