/*
 * Lets the user pick one database metadata source from a combo box and shows only that source's
 * own editor beneath it. Editors are gathered once at construction, keyed by combo index, and the
 * panel is built lazily on first access, preselecting the saved source. Validation and saving are
 * passed to the selected source's editor, and save also records the chosen source id.
 */
package com.selvotec.plugin.generation.models.settings.specialGenerations

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.eloquent.database.DatabaseMetaSource
import com.selvotec.plugin.eloquent.database.DatabaseTablesConfigurable
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.ui.createGroupLayout
import javax.swing.GroupLayout
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JPanel

class CombinedDatabaseSourcesConfigurable(
    private val settings: LaravelIdeaSettings,
    private val databaseSources: List<DatabaseMetaSource>,
    private val dialog: DialogWrapper,
) : DatabaseTablesConfigurable {

    private data class SourceWrapper(val source: DatabaseMetaSource) {
        /**
         * JComboBox shows each item through toString, so the source name becomes the visible
         * label.
         */
        override fun toString() = source.name
    }

    /**
     * Item positions match databaseSources, so one combo index serves both lists.
     */
    private val items = databaseSources.map { SourceWrapper(it) }.toTypedArray()

    private val comboBox by lazy {
        JComboBox(items).also {
            it.addActionListener { comboBoxUpdated() }
        }
    }

    /**
     * Only sources with an editor get an entry: for sources A, B, C where B has none, the map is
     * {0: A's editor, 2: C's editor}.
     */
    private val configurableEditors =
        items.mapIndexed { index, it -> it.source.getConfigurable(settings.project)?.let { index to it } }
            .filterNotNull().toMap()

    private val panel by lazy {
        val panel = preCreatedPanel
        val layout = panel.createGroupLayout(false)

        // All editors start hidden and are stacked in one column; the visibility toggle decides
        // which one shows.
        configurableEditors.values.forEach { it.component.isVisible = false }

        val sourceLabel = JLabel("Fetch data from:")

        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup().addComponent(sourceLabel).addComponent(comboBox))
                        .apply { configurableEditors.values.forEach { addComponent(it.component) } }
                ))

        layout.setVerticalGroup(
            layout.createSequentialGroup().addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(sourceLabel).addComponent(comboBox)
            )
                .apply {
                    configurableEditors.values.forEach { addComponent(it.component) }
                })

        panel.invalidate()

        val chosenMetaSource = settings.personalSettings().helperCode.modelsDatabaseMetaSource

        items.forEachIndexed { index, sourceWrapper ->
            if (chosenMetaSource == sourceWrapper.source.id) {
                comboBox.selectedIndex = index
                // pack is skipped here because the dialog is still being built.
                comboBoxUpdated(false)
            }
        }

        panel
    }

    override val component get() = panel

    /**
     * Created eagerly so comboBoxUpdated can invalidate it; the lazy panel fills this same
     * instance.
     */
    private val preCreatedPanel = JPanel()

    override fun doValidate(): ValidationInfo? {
        return currentConfigurable?.doValidate()
    }

    override fun save() {
        settings.personalSettings().helperCode.modelsDatabaseMetaSource = source.id
        currentConfigurable?.save()
    }

    /**
     * Null when the selected source has no editor, so validation and save fall through to nothing.
     */
    private val currentConfigurable: DatabaseTablesConfigurable?
        get() = configurableEditors[comboBox.selectedIndex]

    val source: DatabaseMetaSource get() = databaseSources[comboBox.selectedIndex]

    private fun comboBoxUpdated(pack: Boolean = true) {
        val current = currentConfigurable
        // Reselecting the source whose editor is already visible does nothing, which avoids a
        // needless repack.
        if (current?.component?.isVisible == true) return

        configurableEditors.values.forEach { it.component.isVisible = false }

        current?.component?.isVisible = true
        preCreatedPanel.invalidate()
        // Resizes the dialog to fit the editor that is now visible.
        if (pack) dialog.pack()
    }
}
