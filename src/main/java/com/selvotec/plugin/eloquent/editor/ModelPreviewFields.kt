/*
 * Builds the fields section of a model preview and runs the three actions it offers: find usages,
 * rename and create fields. Each field row is a link that opens a chooser. The chosen action is
 * deferred with invokeLater, and the model field or class is then resolved through
 * runSmartAndThenUi before any UI-side work runs. Rename and create both go through makeMigration,
 * which hands up and down column code providers to DatabaseMigrationCodeGenerator with the create
 * option set to false. After fields are created, the owning editor's UI is refreshed, and
 * refreshed again if helper code generation runs.
 */
package com.selvotec.plugin.eloquent.editor

import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.isNotInVendor
import com.selvotec.plugin.common.threading.runSmartAndThenUi
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.eloquent.EloquentSpecificAttributes
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.attributes.EloquentAttributedPropertyHelper
import com.selvotec.plugin.eloquent.editor.dialogs.CreateFieldDialog
import com.selvotec.plugin.eloquent.editor.dialogs.RenameFieldDialog
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.migration.DatabaseMigrationCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.migration.MigrationFieldsCodeProvider
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.toOptionValue
import com.selvotec.plugin.generation.newModel.models.NewModelFieldType
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGeneration
import com.lorlalin.plugin_pack.ui.PopupHelper

import javax.swing.Box
import javax.swing.JPanel

class ModelPreviewFields(
    private val settings: LaravelIdeaSettings,
    private val mainEditor: ModelPreviewEditor,
    internal val data: ModelPreviewEditor.ModelUIData,
) {
    companion object {
        /**
         * These labels also serve as identifiers: the chooser passes back the chosen string and
         * the when block matches it against these constants, so changing a label changes both what
         * is shown and what is matched.
         */
        private const val FIND_USAGES = "Find Usages"
        private const val RENAME = "Rename"
    }

    fun createFieldsPanel(): JPanel {
        val panel = ModelPreviewEditor.createListPanel()

        for (field in data.fields) {
            val rowPanel = ModelPreviewEditor.createRowPanel()
            val link = ActionLink(field.name)
            link.addActionListener { event ->
                val point = PopupHelper.findRelativePointFromEvent(event, link)
                // Find Usages is always offered. Rename is added only when the field name is not
                // in data.dontRenameFields, so a field listed there gets a one-item chooser.
                var actionItems = listOf(FIND_USAGES)
                if (field.name !in data.dontRenameFields) {
                    actionItems += RENAME
                }
                PopupHelper.showChooser(field.name, actionItems, point) { action ->
                    invokeLater {
                        when (action) {
                            FIND_USAGES -> runFindUsages(field)
                            RENAME -> runRename(field)
                        }
                    }
                }
            }
            rowPanel.add(link)
            rowPanel.add(JBLabel(": ${field.typeString}"))
            rowPanel.add(Box.createHorizontalGlue())
            panel.add(rowPanel)
        }

        val createFieldLink = ActionLink("Create Field(s)") {
            invokeLater { runCreateField() }
        }
        // Enlarges the link by two points over its current size, for example from 13 to 15.
        createFieldLink.font = createFieldLink.font.deriveFont(createFieldLink.font.size.toFloat() + 2f)
        panel.add(Box.createVerticalStrut(10))
        panel.add(createFieldLink)

        return panel
    }

    private fun runFindUsages(field: ModelPreviewEditor.FieldData) {
        val project = settings.project

        // The first lambda resolves the field's PSI element, which may be null, once indexes are
        // ready; FieldUsagesFinder then receives it on the UI side.
        runSmartAndThenUi(project, {
            getField(project, field)
        }, FieldUsagesFinder(project))
    }

    private fun runRename(field: ModelPreviewEditor.FieldData) {
        val project = settings.project
        // The dialog returns null on cancel, which ends the rename. Otherwise its result splits
        // into the new name and whether a migration should be written.
        val renameFieldDialogData = RenameFieldDialog(settings, field.name).showAndSave() ?: return
        val (newName, makeMigration) = renameFieldDialogData

        // An unchanged name is a no-op: no PSI lookup and no migration.
        if (newName == field.name) return

        runSmartAndThenUi(project, { getField(project, field) }, FieldRenamer(project, newName, makeMigration, this, field))
    }

    private fun runCreateField() {
        val fieldTypes = NewModelFieldType.getAllTypes(settings)
        val existingFields = data.fields.map { it.name }
        // Existing field names are passed to the dialog; a cancelled dialog returns null and
        // nothing is created.
        val fields = CreateFieldDialog(settings, data.tableName, fieldTypes, existingFields).showAndSave() ?: return

        runSmartAndThenUi(settings.project, { getModelClass(settings.project) }) { modelClass ->
            if (modelClass == null) {
                showNotificationError(settings.project, "Create Field failed", "Model class not found")
                return@runSmartAndThenUi
            }

            // The migration is written in its own write command before, and separately from, any
            // edits to the model.
            runWriteCommand(settings.project, "Create New Fields Migration") {
                makeCreateMigration(modelClass, data.tableName, fields)
            }

            // Model properties are edited only when the class is outside vendor, and only for
            // fields whose behavior is not NOTHING; the migration above is written in either case.
            if (modelClass.isNotInVendor(settings)) {
                val fieldsToStartEditor = fields.filter { it.behavior != CreateFieldDialog.FieldBehavior.NOTHING }
                if (fieldsToStartEditor.isNotEmpty()) {
                    runWriteCommand(settings.project, "Add Fields to Model") {
                        for (field in fieldsToStartEditor) {
                            // FILLABLE maps to the fillable property and attribute FQN, and
                            // GUARDED to guarded. findOrCreate returns the matching property or a
                            // new one, and a null result skips that field silently.
                            val (mainPropertyName, mainPropertyFqn) = when (field.behavior) {
                                CreateFieldDialog.FieldBehavior.FILLABLE -> "fillable" to EloquentSpecificAttributes.fillableAttributeFqn
                                CreateFieldDialog.FieldBehavior.GUARDED -> "guarded" to EloquentSpecificAttributes.guardedAttributeFqn
                                CreateFieldDialog.FieldBehavior.NOTHING -> continue
                            }

                            val mainProperty = EloquentAttributedPropertyHelper.findOrCreate(modelClass, mainPropertyName, mainPropertyFqn)
                            mainProperty?.insertValue(field.name)
                        }
                    }
                }
            }

            // Refreshes right away; if helper code generation runs, its callback refreshes again
            // once it finishes.
            mainEditor.updateUI()

            if (settings.codeGeneration.newModelSettings.generateHelperCodeAfter) {
                HelperCodeGeneration().runSilentlyIfPossible(settings) {
                    mainEditor.updateUI()
                }
            }
        }
    }

    /**
     * The file name uses data.tableName, while the migration's table option uses the tableName
     * argument. For table users renaming name to full_name, the file name is
     * rename_users_name_to_full_name. Up renames old to new and down reverses it. Module falls
     * back to "Root App module" when the file has no virtual file or no module is guessed.
     */
    internal fun makeRenameMigration(field: PsiElement, tableName: String, oldName: String, newName: String) {
        val module = field.containingFile?.virtualFile?.let(settings.moduleSystem::guessModuleName) ?: "Root App module"
        val migrationFileName = "rename_${data.tableName}_${oldName}_to_$newName"
        val upFieldsCodeProvider = object : MigrationFieldsCodeProvider {
            override fun getFieldsCode(usages: ClassUsagesSet): String {
                return "\$table->renameColumn(${settings.codeGeneration.quote(oldName)}, ${settings.codeGeneration.quote(newName)});"
            }
        }
        val downFieldsCodeProvider = object : MigrationFieldsCodeProvider {
            override fun getFieldsCode(usages: ClassUsagesSet): String {
                return "\$table->renameColumn(${settings.codeGeneration.quote(newName)}, ${settings.codeGeneration.quote(oldName)});"
            }
        }
        makeMigration(module, tableName, migrationFileName, upFieldsCodeProvider, downFieldsCodeProvider)
    }

    private fun makeCreateMigration(modelClass: PhpClass, tableName: String, fields: List<CreateFieldDialog.CreatedField>) {
        val module = modelClass.containingFile?.virtualFile?.let(settings.moduleSystem::guessModuleName) ?: "Root App module"
        // One field named age in users gives add_age_in_users; two or more fields give
        // add_fields_in_users.
        val migrationFileName = if (fields.size == 1) "add_${fields[0].name}_in_${data.tableName}" else "add_fields_in_${data.tableName}"
        val upFieldsCodeProvider = object : MigrationFieldsCodeProvider {
            override fun getFieldsCode(usages: ClassUsagesSet): String {
                // Each field becomes one line: the type's migration method, then ->nullable() if
                // set, then the index suffix, then a semicolon. The lines are joined with
                // newlines.
                return fields.joinToString("\n") { field ->
                    buildString {
                        append("\$table->")
                        append(field.type.getMigrationMethodCode(settings.codeGeneration, field.name))
                        if (field.nullable) {
                            append("->nullable()")
                        }
                        append(field.indexed.toMigrationText())
                        append(";")
                    }
                }
            }
        }
        val downFieldsCodeProvider = object : MigrationFieldsCodeProvider {
            override fun getFieldsCode(usages: ClassUsagesSet): String {
                // Down drops every created column, in the same order as up adds them.
                return fields.joinToString("\n") { field ->
                    "\$table->dropColumn(${settings.codeGeneration.quote(field.name)});"
                }
            }
        }
        makeMigration(module, tableName, migrationFileName, upFieldsCodeProvider, downFieldsCodeProvider)
    }

    private fun makeMigration(
        module: String,
        tableName: String,
        migrationFileName: String,
        upFieldsCodeProvider: MigrationFieldsCodeProvider,
        downFieldsCodeProvider: MigrationFieldsCodeProvider
    ) {
        // Without the createDatabaseMigration generation settings, no migration is written and no
        // error is shown.
        val migrationSettings = settings.getCodeGenerationSettings("createDatabaseMigration") ?: return
        // create is false, the table is the given name, and omitDown is read from the stored
        // settings as a key-value pair.
        val options = mapOf(
            "createDatabaseMigration.create" to false.toOptionValue(),
            "createDatabaseMigration.table" to tableName,
            migrationSettings.getBooleanOptionPair("createDatabaseMigration.omitDown", settings)
        )
        // The migration file name is passed in the class-name slot together with the module and
        // options.
        DatabaseMigrationCodeGenerator(
            GenerationClassName(migrationFileName, module, options),
            migrationSettings, settings, upFieldsCodeProvider, downFieldsCodeProvider
        ).generateCode()
    }

    private fun getField(project: Project, field: ModelPreviewEditor.FieldData): PsiElement? {
        // Returns null when the model info or the named field cannot be found.
        return data.modelClassFqn.eloquentInfo(project)?.findFieldByName(field.name)?.psiElement
    }

    private fun getModelClass(project: Project): PhpClass? {
        return data.modelClassFqn.eloquentInfo(project)?.realModelClass
    }
}
