/*
 * Provides a checkbox, on by default, for the timestamps columns; with an existing table,
 * isTimestamps decides the state instead of the stored setting.
 */
package com.selvotec.plugin.generation.newModel.simpleOptions

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.newModel.models.parts.NewModelNoTimestampsPart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelTimestampsPart
import com.selvotec.plugin.generation.newModel.ui.existingTable.ExistingTableDto
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JPanel

class NewModelTimestampsOption(
    settings: LaravelIdeaSettings,
    existingTable: ExistingTableDto?,
): NewModelSimpleOption(
    settings,
    "timestampsFields",
    "timestamps (created_at, updated_at)",
    checkedByDefault = true,
    overriddenCheckedValue = existingTable?.isTimestamps,
) {
    /**
     * Each read of panel puts a new empty right-aligned panel on the east side of the shared base
     * panel.
     */
    override val panel: JPanel get() = super.panel.also { it.add(createIndexesPanel(), BorderLayout.EAST) }

    /**
     * An unticked box still yields a part, NewModelNoTimestampsPart, so turning timestamps off
     * produces explicit output.
     */
    override fun getInnerNewModelParts(selected: Boolean): List<NewModelPart> =
        if (selected) listOf(NewModelTimestampsPart()) else listOf(NewModelNoTimestampsPart())

    private fun createIndexesPanel(): JPanel = JPanel().also {
        it.layout = FlowLayout(FlowLayout.RIGHT)
    }
}
