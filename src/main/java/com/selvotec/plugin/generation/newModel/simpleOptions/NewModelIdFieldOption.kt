/*
 * Offers a checkbox, ticked by default, for adding the id field to a new model; when it is ticked,
 * it yields a NewModelIdField built from the settings.
 */
package com.selvotec.plugin.generation.newModel.simpleOptions

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.newModel.models.parts.NewModelIdField
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart
import com.selvotec.plugin.generation.newModel.ui.existingTable.ExistingTableDto

/**
 * When an existing table is given, its isPrimaryKey flag fixes the checkbox state in place of the
 * stored choice.
 */
class NewModelIdFieldOption(
    settings: LaravelIdeaSettings,
    existingTable: ExistingTableDto?,
): NewModelSimpleOption(
    settings,
    "idField",
    "id field (id)",
    checkedByDefault = true,
    overriddenCheckedValue = existingTable?.isPrimaryKey,
) {
    override fun getInnerNewModelParts(selected: Boolean): List<NewModelPart> =
        if (selected) listOf(NewModelIdField(settings)) else listOf()

    // The id field goes before the other fields
    override fun putAfterFields(): Boolean = false
}
