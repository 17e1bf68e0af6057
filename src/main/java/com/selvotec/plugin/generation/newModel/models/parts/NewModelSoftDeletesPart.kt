/*
 * Adds soft deletion to a new model: a nullable deleted_at timestamp column, one migration line at
 * the service-fields priority, and the SoftDeletes trait on the model class.
 */
package com.selvotec.plugin.generation.newModel.models.parts

import com.selvotec.plugin.generation.LaravelCodeGeneration
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.generation.newModel.models.NewModelField
import com.selvotec.plugin.generation.newModel.models.NewModelFieldType
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassTraits

class NewModelSoftDeletesPart : NewModelPart {
    override val fields: List<NewModelField>
        get() = listOf(NewModelField("deleted_at", NewModelFieldType.timestamp, true, false))

    override fun getMigrationCode(codeGeneration: LaravelCodeGeneration, usages: ClassUsagesSet): List<Pair<Int, String>> {
        // The new model settings derive the name from softDeletes through their timezone handling.
        val methodName = codeGeneration.newModelSettings.getTimezoneMethodName("softDeletes")

        // Shares the service-fields priority with timestamps, so it lands after ordinary fields
        // and before foreign keys and indexes.
        return listOf(
            NewModelPart.MIGRATION_SERVICE_FIELDS to "\$table->$methodName();",
        )
    }

    override fun modifyModelClass(modelClass: ClassCode, dto: NewModelDto) {
        ClassTraits(modelClass, setOf("\\Illuminate\\Database\\Eloquent\\SoftDeletes"))
    }
}
