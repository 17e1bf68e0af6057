/*
 * Shows a dialog that collects a model name, table name, optional module, fields and
 * post-generation options, and turns them into a NewModelDto. Edits to the name field flow into
 * the table field and every post-generation editor, so their suggestions follow the typed model
 * name. The OK action runs a confirmation and the can-generate checks before closing. The result
 * getter then rebuilds the DTO from the components' current state. Nothing is cached between
 * reads.
 */
package com.selvotec.plugin.generation.newModel.ui

import com.intellij.ide.util.RunOnceUtil
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.common.getFieldNameFromTable
import com.selvotec.plugin.extension.help.Help
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.fileTemplate.DefaultGenerationSettingsWrapper
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.newModel.NewModelCodeGenerator
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.generation.newModel.models.parts.NewModelRelationFieldPart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelTableNameField
import com.selvotec.plugin.generation.newModel.postGenerations.NewModelPostGeneration
import com.selvotec.plugin.generation.newModel.ui.existingTable.ExistingTableDto
import com.selvotec.plugin.generation.newModel.ui.fields.FieldsPanel
import com.lorlalin.plugin_pack.strings.changeAllDelimitersTo
import com.lorlalin.plugin_pack.strings.fromSnakeToCamelCase
import com.lorlalin.plugin_pack.ui.addComponentNotResize
import com.lorlalin.plugin_pack.ui.addComponentShrink
import com.lorlalin.plugin_pack.ui.createGroupLayout

import javax.swing.Action
import javax.swing.GroupLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.LayoutStyle
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * A non-null providedDirectory hides the module selector and overrides the chosen module's
 * directory. A non-null existingTable seeds the table field and fields panel, pre-fills the model
 * name and forces the fields panel to be visible.
 */
class NewModelGenerationDialog(
        internal val settings: LaravelIdeaSettings,
        private val generationSettings: CodeGenerationSettings,
        openedFromFile: VirtualFile? = null,
        private val providedDirectory: VirtualFile? = null,
        existingTable: ExistingTableDto? = null
) : DialogWrapper(settings.project, false) {
    private val nameLabel by lazy {
        JLabel("Model name:")
    }
    private val nameField = generationSettings.getNameField(settings)
    private val tableLabel by lazy {
        JLabel("Table name:")
    }
    private val tableField = TableNameField(existingTable)

    private val moduleChoose = generationSettings.getModuleChooseComponent(settings, openedFromFile)
    private val fieldsPanel = FieldsPanel(settings, existingTable)
    /**
     * Built once. Post-generations whose getEditor returns null get no row in the options panel
     * and never receive modelNameChanged calls.
     */
    private val postGenerationEditors = NewModelPostGeneration.getAll(settings).mapNotNull { it.getEditor() }

    /**
     * Built lazily on first use, which happens inside regenerateCenterPanelLayout. Because of
     * that, showFields and the editor list must already be initialised by then.
     */
    private val optionsPanel by lazy { createOptionsPanel() }
    private val centerPanel by lazy { JPanel() }

    // show selector only if no directory was provided to constructor and the module chooser needs to be shown
    private val showModules
        get() = providedDirectory == null && moduleChoose.needToShow()

    /**
     * Fixed at construction, so toggling the setting later does not affect an open dialog.
     */
    private val showFields = existingTable != null || settings.codeGeneration.newModelSettings.showFields

    /**
     * init() builds the dialog contents through createCenterPanel, and createCenterPanel clears
     * the name. The existing-table name must therefore be set after this call, or it would be
     * wiped.
     */
    init {
        init()

        moduleChoose.addModuleChangeListener { changeModule() }
        // Called once directly so the name field gets a base directory before the user changes the
        // module.
        changeModule()

        title = "New Eloquent Model"
        existingTable?.let {
            it.tableName?.let { tableName ->
                nameField.setName(tableName.getFieldNameFromTable().fromSnakeToCamelCase())
            }
        }

        pack()
    }

    private fun changeModule() {
        // The directory passed to the constructor always wins over the module selector's choice.
        nameField.setBaseDirectory(providedDirectory ?: moduleChoose.getChosenDirectory())
    }

    override fun getDimensionServiceKey() = "selvotec:code_generation:new_model"

    override fun getPreferredFocusedComponent(): JComponent {
        return nameField.componentToFocus
    }

    override fun createCenterPanel(): JComponent {
        // Cleared before the listeners below are attached.
        nameField.setName("")

        // A model name change first lets the table field update its suggestion, and only then
        // notifies the editors. The editors therefore see the table name that matches the new
        // model name.
        nameField.addTextChangeListener {
            tableField.afterModelNameChange(getModelName())
            triggerEditorChanges()
        }

        // Any edit typed directly into the table field also reaches the editors. All three
        // document callbacks do the same thing.
        tableField.textField.document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent?) {
                triggerEditorChanges()
            }

            override fun removeUpdate(e: DocumentEvent?) {
                triggerEditorChanges()
            }

            override fun changedUpdate(e: DocumentEvent?) {
                triggerEditorChanges()
            }
        })

        regenerateCenterPanelLayout()

        return centerPanel
    }

    private fun triggerEditorChanges() {
        val modelName = getModelName()
        // The table field works out the table name from the current model name, for example a
        // suggested name unless it has been overridden.
        val tableName = tableField.getTableName(getModelName())
        postGenerationEditors.forEach { it.modelNameChanged(modelName, tableName) }
    }

    /**
     * Normalises the typed name into a namespace-style path: it trims spaces, converts delimiters
     * to backslashes and drops trailing backslashes, so " Blog\Post\ " becomes "Blog\Post".
     */
    private fun getModelName() = nameField.resultName.trim().changeAllDelimitersTo('\\').trimEnd('\\')

    private fun regenerateCenterPanelLayout() {
        val layout = centerPanel.createGroupLayout()

        // The fields panel is always part of the layout but hidden when fields are not shown. This
        // keeps both layout groups identical apart from the module row.
        fieldsPanel.component.isVisible = showFields

        layout.setHorizontalGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).apply {
            if (showModules) {
                addGroup(layout.createSequentialGroup()
                        .addComponent(moduleChoose.getLabel())
                        .addComponent(moduleChoose.getField())
                )
            }
        }
                .addGroup(layout.createSequentialGroup()
                        .addComponent(nameLabel)
                        .addComponent(nameField.component)
                        .addComponent(tableLabel)
                        .addComponent(tableField.textField)
                )
                .addComponent(fieldsPanel.component)
                .addComponent(optionsPanel)
        ))

        // The name and table text fields are added as not resizable, so extra vertical space goes
        // to the fields panel instead of these rows.
        layout.setVerticalGroup(layout.createSequentialGroup().apply {
            if (showModules) {
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponentShrink(moduleChoose.getLabel())
                        .addComponentShrink(moduleChoose.getField())
                )
            }
        }
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponentShrink(nameLabel)
                        .addComponentNotResize(nameField.component)
                        .addComponentShrink(tableLabel)
                        .addComponentNotResize(tableField.textField)
                )
                .addComponent(fieldsPanel.component)
                .addComponentShrink(optionsPanel)
        )
    }

    private fun createOptionsPanel() = JPanel().also { panel ->
        val layout = panel.createGroupLayout()

        // With the fields panel visible, editors are placed in two columns. With five editors, the
        // left column holds 0, 2 and 4 and the right holds 1 and 3.
        if (showFields) {
            // editors are laid out in two columns: even indexes on the left, odd on the right
            layout.setHorizontalGroup(
                    layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).apply {
                                postGenerationEditors.forEachIndexed { index, editor ->
                                    if (index % 2 == 0) {
                                        addGroup(layout.createSequentialGroup()
                                                .addComponent(editor.firstComponent)
                                                .addComponent(editor.secondComponent)
                                        )
                                    }
                                }
                            })
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, 50, 50)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).apply {
                                postGenerationEditors.forEachIndexed { index, editor ->
                                    if (index % 2 == 1) {
                                        addGroup(layout.createSequentialGroup()
                                                .addComponent(editor.firstComponent)
                                                .addComponent(editor.secondComponent)
                                        )
                                    }
                                }
                            })
            )

            layout.setVerticalGroup(
                    layout.createSequentialGroup().apply {
                        // Rows come from chunked(2), so five editors give the rows [0,1], [2,3]
                        // and [4], matching the column split above.
                        postGenerationEditors
                                .chunked(2)
                                .forEach { entries ->
                                    addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                            .addComponent(entries.first().firstComponent)
                                            .addComponent(entries.first().secondComponent)
                                            .apply {
                                                // For a single-entry chunk, first() and last() are
                                                // the same editor. This check stops its components
                                                // being added to the group twice.
                                                if (entries.size > 1) {
                                                    addComponent(entries.last().firstComponent)
                                                    addComponent(entries.last().secondComponent)
                                                }
                                            }
                                    )
                                }
                    }
            )
        } else {
            // Without the fields panel, every editor takes its own row in one column.
            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING).apply {
                        postGenerationEditors.forEach { editor ->
                            addGroup(layout.createSequentialGroup()
                                    .addComponent(editor.firstComponent)
                                    .addComponent(editor.secondComponent)
                            )
                        }
                    }
            )

            layout.setVerticalGroup(
                    layout.createSequentialGroup().apply {
                        postGenerationEditors.forEach {
                            addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                    .addComponent(it.firstComponent)
                                    .addComponent(it.secondComponent)
                            )
                        }
                    }
            )
        }
    }

    override fun doValidate(): ValidationInfo? {
        // Validation stops at the first problem: name errors are reported before any field errors.
        nameField.validate()?.let { return it }
        fieldsPanel.validate()?.let { return it }

        return null
    }

    /**
     * Blocks while the dialog is shown and returns null if it is cancelled. Otherwise it builds
     * the DTO after closing from the values left in the components.
     */
    val result: NewModelDto?
        get() {
            if (!showAndGet()) return null

            return modelDto
        }

    override fun doOKAction() {
        // The confirmation is optional. Declining it leaves the dialog open.
        if (settings.codeGeneration.newModelSettings.askBeforeGenerate) {
            val canGenerate = askDialog("Generate model?", "Generate")
            if (!canGenerate) return
        }

        val dto = modelDto

        // If the generator refuses, that is the only reason shown and the post-generation checks
        // are skipped. Otherwise the reasons from every failing post-generation are collected,
        // including those without editors. A failing check whose reason is null adds nothing here
        // and does not block generation.
        val reasons = if (!NewModelCodeGenerator(settings, dto, DefaultGenerationSettingsWrapper(generationSettings, settings)).canGenerate()) {
            listOf("Model class already exists")
        } else {
            NewModelPostGeneration
                    .getAll(settings)
                    .map { it.canGenerate(dto) }
                    .filter { !it.can }
                    .mapNotNull { it.reason }
        }

        if (reasons.isNotEmpty()) {
            Messages.showMessageDialog(settings.project, reasons.joinToString("\n"), "Can't Create Model", null)
            // Returning without calling super keeps the dialog open so the user can correct the
            // input.
            return
        }

        // The relation settings dialog is shown once per application, the first time a model
        // containing relation fields passes the checks. Later runs skip it under the same key.
        if (dto.parts.any { it is NewModelRelationFieldPart }) {
            RunOnceUtil.runOnceForApp("selvotec.new_model.relations_style") {
                NewModelRelationSettingsDialog(settings).showAndGet()
            }
        }

        super.doOKAction()
    }

    /**
     * Returns true only when the user presses the yes button.
     */
    private fun askDialog(message: String, yesText: String): Boolean {
        return MessageDialogBuilder
                .okCancel("New Eloquent Model", message)
                .yesText(yesText)
                .ask(settings.project)
    }

    override fun doCancelAction() {
        // Closing asks for confirmation only when the fields panel holds entries. An empty form
        // closes at once.
        if (!fieldsPanel.isEmpty()) {
            if (!askDialog("Close window?", "Close"))
                return
        }

        super.doCancelAction()
    }

    /**
     * Recomputed on every read, so each access reflects the current text of the name and table
     * fields.
     */
    private val modelDto: NewModelDto
        get() {
            // A table-name part is added only when the table name differs from the standard one
            // for the model name, and it is placed before the user's fields.
            val tableFieldList = if (tableField.isNonStandardTableName(getModelName())) {
                listOf(NewModelTableNameField(settings, tableField.getTableName(getModelName())))
            } else listOf()

            val name = GenerationClassName(getModelName(), moduleChoose.chosenModule, mapOf(), providedDirectory)
            val tableName = tableField.getTableName(getModelName())
            val fields = tableFieldList + fieldsPanel.getFields()
            return NewModelDto.create(
                    settings,
                    name,
                    tableName ,
                    fields,
                    postGenerationEditors.mapNotNull { it.getResultPair() }.toMap()
            )
        }

    override fun getHelpId() = Help.getHelpId("generation/main")

    /**
     * Adds the model settings action to the left side of the dialog's button row.
     */
    override fun createLeftSideActions(): Array<Action> = arrayOf(NewModelSettingsAction(this))
}
