/*
 * Builds the settings panel for choosing which IDE database connections feed table data and
 * whether migrations are also fetched, and writes those choices to DatabaseSettings. The project's
 * data sources are read once, when the panel is constructed, and decide everything else. With
 * none, the panel shows only a red hint. With one, it shows the name. With several, it shows a
 * combo box. Each time the component getter runs, it first re-applies the stored selection and
 * then returns the cached panel. doValidate reports missing settings or connections, and save
 * writes the source ids and the migrations flag back.
 */
package com.selvotec.plugin.eloquent.database.source

import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.selvotec.plugin.eloquent.database.DatabaseTablesConfigurable
import com.lorlalin.plugin_pack.ui.ComboBoxItem
import com.lorlalin.plugin_pack.ui.ListItems
import com.lorlalin.plugin_pack.ui.createGroupLayout
import java.awt.Font
import javax.swing.GroupLayout
import javax.swing.JComponent
import javax.swing.JPanel

class DatabaseFromConnectionConfigurable(
    project: Project
) : DatabaseTablesConfigurable {
    /**
     * Can be null, so every use below checks for null, and doValidate reports null as an internal
     * error.
     */
    private val databaseSettings = DatabaseSettings.getInstance(project)
    /**
     * A snapshot taken at construction, so a connection added later is not seen by this instance.
     */
    private val databases: List<DbDataSource> = DbPsiFacade.getInstance(project).dataSources
    private val items: ListItems by lazy {
        // Each item pairs a source's uniqueId with its display name, and save stores what
        // items.selected() returns as the source ids.
        ListItems(databases.map { ComboBoxItem(it.uniqueId, it.name) }.toTypedArray())
    }
    private val addMigrationsCheckBox by lazy {
        JBCheckBox(
            "Also fetch migrations",
            databaseSettings?.fetchMigrationsForEloquent ?: false
        ).also {
            it.toolTipText = "Add tables and fields from migrations"
        }
    }
    private val cachedComponent: JComponent by lazy {
        // With no connections, the checkbox is never placed in the panel, and save writes nothing.
        if (databases.isEmpty()) {
            val errorText =
                "<html>No databases found. Please add a database<br>" +
                    "connection in the main menu:<br>" +
                    "View > Tool windows > Database"
            JBLabel(errorText).apply { foreground = JBColor.red }
        } else {
            val control: JComponent = when {
                // A single connection needs no choice: it is shown in bold, and save stores its id
                // directly.
                databases.size == 1 -> {
                    val db = databases.first()
                    JBLabel(db.name).also {
                        it.font = it.font.deriveFont(Font.BOLD)
                    }
                }
                else -> {
                    val combo = items.comboBox
                    // With several connections, the combo sits in a scroll pane that scrolls only
                    // vertically.
                    JBScrollPane(
                        combo,
                        JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER
                    )
                }
            }
            JPanel().apply {
                val lay = createGroupLayout()
                lay.autoCreateContainerGaps = false
                val label = JBLabel("Connection:")
                // Horizontally, the label and control form one row with the checkbox left-aligned
                // below it. Vertically, the label and control share a baseline.
                lay.setHorizontalGroup(
                    lay.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                            lay.createSequentialGroup()
                                .addComponent(label)
                                .addComponent(control)
                        )
                        .addComponent(addMigrationsCheckBox)
                )
                lay.setVerticalGroup(
                    lay.createSequentialGroup()
                        .addGroup(
                            lay.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(label)
                                .addComponent(control)
                        )
                        .addComponent(addMigrationsCheckBox)
                )
            }
        }
    }

    override val component: JComponent get() {
        // Runs on every request for the component, so reopening the panel replaces unsaved combo
        // changes with the stored ids. It runs only when there are several connections, because
        // only then is the combo used.
        if (databases.size > 1 && databaseSettings != null) {
            items.reset(databaseSettings.databaseSourceIds)
        }
        return cachedComponent
    }

    override fun doValidate(): ValidationInfo? {
        if (databaseSettings == null) {
            return ValidationInfo("Internal error")
        }

        if (databases.isEmpty()) {
            return ValidationInfo("No database chosen")
        }
        return null
    }

    override fun save() {
        if (databases.isNotEmpty()) {
            // With one connection, its id is stored whatever the combo holds. With several, the
            // combo's selection is stored.
            databaseSettings?.databaseSourceIds = when {
                databases.size == 1 -> setOf(databases.first().uniqueId)
                else -> items.selected()
            }
            databaseSettings?.fetchMigrationsForEloquent = addMigrationsCheckBox.isSelected
        }
    }
}
