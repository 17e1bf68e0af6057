/*
 * Provides a checkbox, off by default, that adds a NewModelSoftDeletesPart when ticked. With an
 * existing table, its isSoftDeletes flag decides the state instead of the stored setting.
 */
package com.selvotec.plugin.generation.newModel.simpleOptions

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelSoftDeletesPart
import com.selvotec.plugin.generation.newModel.ui.existingTable.ExistingTableDto
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JPanel

class NewModelSoftDeletesOption(
    settings: LaravelIdeaSettings,
    existingTable: ExistingTableDto?,
): NewModelSimpleOption(
    settings,
    "softDeletes",
    "soft deletes (deleted_at)",
    checkedByDefault = false,
    overriddenCheckedValue = existingTable?.isSoftDeletes,
) {
    /**
     * Each read of panel creates a new right-aligned FlowLayout panel and places it at the east
     * side of the base panel, which is created once and shared.
     */
    override val panel: JPanel get() = super.panel.also { it.add(createIndexesPanel(), BorderLayout.EAST) }

    override fun getInnerNewModelParts(selected: Boolean): List<NewModelPart> =
        if (selected) listOf(NewModelSoftDeletesPart()) else listOf()

    private fun createIndexesPanel(): JPanel = JPanel().also {
        it.layout = FlowLayout(FlowLayout.RIGHT)
    }
}
