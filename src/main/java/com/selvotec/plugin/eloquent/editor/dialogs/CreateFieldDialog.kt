/*
 * Shows a modal dialog that collects one or more new columns for a table, each with a name, type,
 * nullability, fillable/guarded behavior and index kind. Each row is a FieldRowView whose widgets
 * sit in one shared GroupLayout grid, rebuilt from the rows list after each add or remove.
 * Validation walks the rows in order with one set of names already seen, and blank names are
 * reported only after OK has been pressed. showAndSave shows the dialog and, on OK, turns every
 * row into a CreatedField.
 */
package com.selvotec.plugin.eloquent.editor.dialogs

import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.newModel.models.NewModelFieldType
import com.lorlalin.plugin_pack.ui.addComponentShrink
import com.lorlalin.plugin_pack.ui.createGroupLayout
import java.awt.Cursor
import java.awt.Dimension
import javax.swing.GroupLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * The settings give only the project to the base dialog and tableName only the title. fieldTypes
 * fills every type combo box, and existingFieldNames is used to reject names the table already
 * has.
 */
class CreateFieldDialog(
    settings: LaravelIdeaSettings,
    tableName: String,
    private val fieldTypes: List<NewModelFieldType>,
    private val existingFieldNames: List<String>
) : PositionAndWidthBasedDialog(settings.project, "model_editor.create_field_dialog") {
    /**
     * Result for one row: the name is trimmed, and the other values are the selections read once
     * the dialog is closed with OK.
     */
    data class CreatedField(
        val name: String,
        val type: NewModelFieldType,
        val nullable: Boolean,
        val behavior: FieldBehavior,
        val indexed: FieldIndex,
    )

    enum class FieldBehavior {
        NOTHING, FILLABLE, GUARDED;

        /**
         * The combo box shows these labels because it renders each item through toString.
         */
        override fun toString(): String {
            return when (this) {
                NOTHING -> "Nothing"
                FILLABLE -> "Fillable"
                GUARDED -> "Guarded"
            }
        }
    }

    enum class FieldIndex {
        NONE, INDEX, UNIQUE;

        override fun toString(): String {
            return when (this) {
                NONE -> "None"
                INDEX -> "Index"
                UNIQUE -> "Unique"
            }
        }

        /**
         * Gives the suffix to append to a migration column call; NONE appends nothing.
         */
        fun toMigrationText(): String {
            return when (this) {
                NONE -> ""
                INDEX -> "->index()"
                UNIQUE -> "->unique()"
            }
        }
    }

    /**
     * An inner class so that it can read fieldTypes. It owns one row's widgets, which
     * rebuildRowsPanel places in rowsContainer.
     */
    private inner class FieldRowView {
        val nameField = JBTextField().apply { columns = 15 }
        val typeComboBox = ComboBox(fieldTypes.toTypedArray())
        val nullableCheckBox = JBCheckBox()
        val behaviorComboBox = ComboBox(FieldBehavior.entries.toTypedArray())
        val indexComboBox = ComboBox(FieldIndex.entries.toTypedArray())
        /**
         * The fixed 36x36 size keeps this icon-only button from stretching with its column in the
         * grid.
         */
        val removeButton = JButton(AllIcons.General.Close).apply {
            border = JBUI.Borders.empty(4)
            isOpaque = false
            toolTipText = "Remove field"
            preferredSize = JBUI.size(36, 36)
            maximumSize = JBUI.size(36, 36)
            minimumSize = JBUI.size(36, 36)
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        }

        /**
         * The checks run in order (blank, pattern, existing, duplicate) and the first failure is
         * returned. seenNames is changed only when a name reaches the last check.
         */
        fun validate(
            existingNames: List<String>,
            seenNames: MutableSet<String>,
            includeEmpty: Boolean,
        ): ValidationInfo? {
            val name = nameField.text.trim()
            if (name.isBlank()) {
                // A blank row passes quietly until includeEmpty is set, so a fresh dialog opens
                // without an error.
                return if (includeEmpty) ValidationInfo("Field name cannot be empty", nameField) else null
            }
            // matches needs the whole name to fit: "user_id" passes, "2fa" fails on its first
            // character and "first name" fails on the space.
            if (!name.matches(Regex("^[a-zA-Z_][a-zA-Z0-9_]*"))) {
                return ValidationInfo("Field name contains invalid characters", nameField)
            }
            // This is an exact, case-sensitive comparison with the table's current fields.
            if (name in existingNames) {
                return ValidationInfo("Field name already exists", nameField)
            }
            // add returns false for a name already seen, so with rows "email" and "email" the
            // second row is reported.
            if (!seenNames.add(name)) {
                return ValidationInfo("Duplicate field name '$name'", nameField)
            }
            return null
        }
    }

    private val centerPanel: JPanel by lazy { JPanel() }
    /**
     * Stays false until the first OK press, then stays true, so blank names count from then on.
     */
    private var validateEmptiness = false

    /**
     * The order of this list is both the display order and the order of the returned CreatedField
     * list.
     */
    private val rows = mutableListOf<FieldRowView>()
    private val rowsContainer = JPanel()

    private val nameLabel = JBLabel("Name")
    private val typeLabel = JBLabel("Type")
    private val nullableLabel = JBLabel("Nullable")
    private val behaviorLabel = JBLabel("Fillable/Guarded")
    private val indexLabel = JBLabel("Indexed")

    init {
        // init() runs createCenterPanel, which wraps rowsContainer; addRow then fills that
        // container with the first row.
        init()
        title = "Create New Field in $tableName"
        isResizable = true

        addRow()
        // From here DialogWrapper re-runs doValidate as the user edits, so errors show without
        // pressing OK.
        startTrackingValidation()
    }

    /**
     * The scroll pane takes all extra vertical space, up to Short.MAX_VALUE, while the add button
     * keeps its own height.
     */
    override fun createCenterPanel(): JComponent {
        val scrollPane = JBScrollPane(rowsContainer).apply {
            minimumSize = Dimension(700, 120)
            preferredSize = Dimension(750, 200)
            border = JBUI.Borders.empty(2)
        }
        val addFieldButton = JButton("+ Add Field").apply {
            addActionListener { addRow() }
        }

        val content = centerPanel
        val layout = content.createGroupLayout()
        layout.setHorizontalGroup(layout.createParallelGroup().addComponent(scrollPane).addComponent(addFieldButton))
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE.toInt())
                .addComponentShrink(addFieldButton)
        )

        return content
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        return rows.firstOrNull()?.nameField
    }

    /**
     * The remove listener captures this exact row. The panel is rebuilt before focus is requested
     * so the new field is already in the container.
     */
    private fun addRow() {
        val row = FieldRowView()
        row.removeButton.addActionListener { removeRow(row) }
        rows += row
        rebuildRowsPanel()
        row.nameField.requestFocusInWindow()
    }

    /**
     * The last row can never be removed. Its widgets are taken out of the container explicitly,
     * because the rebuild below only adds the rows that remain.
     */
    private fun removeRow(row: FieldRowView) {
        if (rows.size <= 1) return
        listOf(
            row.nameField,
            row.typeComboBox,
            row.nullableCheckBox,
            row.behaviorComboBox,
            row.indexComboBox,
            row.removeButton
        ).forEach(rowsContainer::remove)
        rows -= row
        rebuildRowsPanel()
    }

    private fun updateRemoveButtons() {
        // With a single row this disables its remove button, matching the guard in removeRow.
        val enabled = rows.size > 1
        rows.forEach { it.removeButton.isEnabled = enabled }
    }

    /**
     * Each column is a parallel group: a header label, then that widget from every row.
     * Vertically, the header line comes first, then one centered group per row. The remove column
     * has no header.
     */
    private fun rebuildRowsPanel() {
        val layout = rowsContainer.createGroupLayout(false)

        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup().addComponent(nameLabel).apply {
                    rows.forEach { addComponent(it.nameField) }
                })
                .addGroup(layout.createParallelGroup().addComponent(typeLabel).apply {
                    rows.forEach { addComponent(it.typeComboBox) }
                })
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(nullableLabel).apply {
                    rows.forEach { addComponent(it.nullableCheckBox) }
                })
                .addGroup(layout.createParallelGroup().addComponent(behaviorLabel).apply {
                    rows.forEach { addComponent(it.behaviorComboBox) }
                })
                .addGroup(layout.createParallelGroup().addComponent(indexLabel).apply {
                    rows.forEach { addComponent(it.indexComboBox) }
                })
                .addGroup(layout.createParallelGroup().apply {
                    rows.forEach { addComponent(it.removeButton) }
                })
        )

        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(nameLabel)
                        .addComponent(typeLabel)
                        .addComponent(nullableLabel)
                        .addComponent(behaviorLabel)
                        .addComponent(indexLabel))
                .apply { rows.forEach { row ->
                    addGroup(
                        layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponentShrink(row.nameField)
                            .addComponentShrink(row.typeComboBox)
                            .addComponentShrink(row.nullableCheckBox)
                            .addComponentShrink(row.behaviorComboBox)
                            .addComponentShrink(row.indexComboBox)
                            .addComponentShrink(row.removeButton)
                    )
                }}
        )

        updateRemoveButtons()
        // The layout is replaced after the panel may already be on screen, so it has to be
        // revalidated and repainted.
        rowsContainer.revalidate()
        rowsContainer.repaint()
    }

    override fun doValidate(): ValidationInfo? {
        // A fresh set on each run, so names from earlier validation passes are not counted as
        // duplicates.
        val seenNames = linkedSetOf<String>()
        for (row in rows) {
            val validationInfo = row.validate(existingFieldNames, seenNames, includeEmpty = validateEmptiness)
            if (validationInfo != null) return validationInfo
        }
        return null
    }

    override fun doOKAction() {
        // Set before validating so that blank names fail now. On an error the dialog stays open
        // and shows the message.
        validateEmptiness = true
        val validationInfo = doValidate()
        if (validationInfo != null) {
            setErrorInfoAll(listOf(validationInfo))
            return
        }
        super.doOKAction()
    }

    /**
     * Returns null when the dialog is cancelled. The casts rely on each combo box holding only
     * items of its own type; two valid rows give two CreatedFields in row order.
     */
    fun showAndSave(): List<CreatedField>? {
        return if (!showAndGet()) {
            null
        } else {
            rows.map { row ->
                CreatedField(
                    name = row.nameField.text.trim(),
                    type = row.typeComboBox.selectedItem as NewModelFieldType,
                    nullable = row.nullableCheckBox.isSelected,
                    behavior = row.behaviorComboBox.selectedItem as FieldBehavior,
                    indexed = row.indexComboBox.selectedItem as FieldIndex
                )
            }
        }
    }
}
