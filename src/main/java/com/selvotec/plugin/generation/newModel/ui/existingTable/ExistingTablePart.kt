/*
 * A column of an existing table that can build its own row in the fields panel. Plain fields and
 * relations differ only in the row type.
 */
package com.selvotec.plugin.generation.newModel.ui.existingTable

import com.intellij.openapi.project.Project
import com.selvotec.plugin.generation.newModel.models.NewModelFieldType
import com.selvotec.plugin.generation.newModel.ui.fields.ExistingModelsMeta
import com.selvotec.plugin.generation.newModel.ui.fields.FieldsPanelRow

interface ExistingTablePart {
    fun createRow(
        project: Project,
        allTypes: Array<NewModelFieldType>,
        meta: ExistingModelsMeta
    ): FieldsPanelRow
}
