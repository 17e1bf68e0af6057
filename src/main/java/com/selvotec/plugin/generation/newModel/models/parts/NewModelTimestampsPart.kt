/*
 * Adds nullable created_at and updated_at timestamp columns to a new model, plus one migration
 * line that creates both at the service-fields priority. The model class is left unchanged.
 */
package com.selvotec.plugin.generation.newModel.models.parts

import com.selvotec.plugin.generation.LaravelCodeGeneration
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.newModel.models.NewModelField
import com.selvotec.plugin.generation.newModel.models.NewModelFieldType

class NewModelTimestampsPart : NewModelPart {
    override val fields: List<NewModelField>
        get() = listOf(
            NewModelField("created_at", NewModelFieldType.timestamp, true, false),
            NewModelField("updated_at", NewModelFieldType.timestamp, true, false),
        )

    override fun getMigrationCode(codeGeneration: LaravelCodeGeneration, usages: ClassUsagesSet): List<Pair<Int, String>> {
        // A single call covers both columns; the settings derive its name from timestamps through
        // their timezone handling.
        val methodName = codeGeneration.newModelSettings.getTimezoneMethodName("timestamps")

        return listOf(
            NewModelPart.MIGRATION_SERVICE_FIELDS to "\$table->$methodName();",
        )
    }
}
