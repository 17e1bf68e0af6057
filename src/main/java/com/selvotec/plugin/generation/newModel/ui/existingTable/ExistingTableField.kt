/*
 * A plain existing column whose form row is built from its name, type and nullability. The project
 * and meta arguments are ignored.
 */
package com.selvotec.plugin.generation.newModel.ui.existingTable

import com.intellij.openapi.project.Project
import com.selvotec.plugin.generation.newModel.models.NewModelFieldType
import com.selvotec.plugin.generation.newModel.ui.fields.ExistingModelsMeta
import com.selvotec.plugin.generation.newModel.ui.fields.FieldsPanelFieldRow
import com.selvotec.plugin.generation.newModel.ui.fields.FieldsPanelRow

class ExistingTableField(val name: String, val type: NewModelFieldType, val nullable: Boolean) :
    ExistingTablePart {
    override fun createRow(
        project: Project,
        allTypes: Array<NewModelFieldType>,
        meta: ExistingModelsMeta
    ): FieldsPanelRow = FieldsPanelFieldRow.createExisting(name, type, nullable, allTypes)
}
