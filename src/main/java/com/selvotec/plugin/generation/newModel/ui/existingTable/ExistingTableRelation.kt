/*
 * A column of an existing table resolved to a related model. Its row comes from
 * FieldsPanelRelationRow.createExisting with the project and meta. The given types are ignored, so
 * the row is built from the relation target rather than a column type.
 */
package com.selvotec.plugin.generation.newModel.ui.existingTable

import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.generation.newModel.models.NewModelFieldType
import com.selvotec.plugin.generation.newModel.ui.fields.ExistingModelsMeta
import com.selvotec.plugin.generation.newModel.ui.fields.FieldsPanelRelationRow
import com.selvotec.plugin.generation.newModel.ui.fields.FieldsPanelRow

class ExistingTableRelation(
    private val name: String,
    private val relationFqn: Fqn,
    private val nullable: Boolean
) : ExistingTablePart {
    override fun createRow(
        project: Project,
        allTypes: Array<NewModelFieldType>,
        meta: ExistingModelsMeta
    ): FieldsPanelRow = FieldsPanelRelationRow.createExisting(project, meta, name, relationFqn, nullable)
}
