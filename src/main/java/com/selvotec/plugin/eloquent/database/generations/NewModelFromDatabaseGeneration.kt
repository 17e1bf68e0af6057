/*
 * Lets the user pick one table from the IDE's database data sources and then opens the
 * model-creation dialog for that table. run gathers every table from every data source and turns
 * each into a ChooseEntity label through createChooseEntity. If there are no tables it shows an
 * error, and if there is no "createModel" code generation entry it stops without any message.
 * Otherwise, on the UI thread, it shows a choose-by-name popup backed by ChooseModel, and the
 * chosen entity's table goes to NewModelDialogFromTableOpener together with the original file.
 */
package com.selvotec.plugin.eloquent.database.generations

import com.intellij.database.model.DasTable
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.DasUtil
import com.intellij.ide.util.gotoByName.ChooseByNameFactory
import com.intellij.ide.util.gotoByName.ChooseByNameModel
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.JBIterable
import com.selvotec.plugin.common.threading.getNonModalModalityState
import com.selvotec.plugin.eloquent.database.models.DatabaseTableName
import com.selvotec.plugin.eloquent.database.source.DatabaseSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.actions.LaravelActionCellRenderer
import com.selvotec.plugin.generation.models.settings.GenerationAction
import com.lorlalin.plugin_pack.strings.addIfNotEmpty
import javax.swing.ListCellRenderer

class NewModelFromDatabaseGeneration : GenerationAction() {
    override fun toString() = "New Model From Database Table"

    override fun isAvailable(settings: LaravelIdeaSettings): Boolean {
        // The action is offered whenever DatabaseSettings returns an instance for the project;
        // whether any tables exist is checked only later, in run.
        return settings.project.let(DatabaseSettings::getInstance) != null
    }

    override fun run(settings: LaravelIdeaSettings, file: VirtualFile?) {
        val project = settings.project

        val dataSources = DbPsiFacade.getInstance(project).dataSources

        val tables = dataSources.flatMap { dataSource ->
            val sourceName = if (dataSources.size > 1) dataSource.name.addIfNotEmpty(".") else ""
            // Schemas are read once per data source and passed to every table, so
            // createChooseEntity can decide whether the schema name is needed to tell tables
            // apart.
            DasUtil.getSchemas(dataSource).let { schemas ->
                DasUtil.getTables(dataSource).map { table ->
                    createChooseEntity(schemas, sourceName, table)
                }
            }
        }

        // This check runs before any popup is built, so the user never sees an empty chooser.
        if (tables.isEmpty()) {
            Messages.showErrorDialog(
                project,
                "Laravel Idea tries to find tables in the Database tab, but there is no tables.",
                "Tables Not Found"
            )
            return
        }

        // Looked up before the popup opens, so a missing entry ends the action before the user
        // picks anything.
        val settings2 = settings.codeGeneration.getCodeGenerations(settings)["createModel"] ?: return

        invokeLater {
            val choose =
                ChooseByNameFactory.getInstance(project)
                    .createChooseByNamePopupComponent(ChooseModel(tables))

            // The callback runs outside the modal context given by getNonModalModalityState, and
            // the dialog is queued as a separate UI event after the callback returns.
            choose.invoke(object : ChooseByNamePopupComponent.Callback() {
                // A null element or any element that is not a ChooseEntity is ignored, and no
                // dialog opens.
                override fun elementChosen(element: Any?) {
                    (element as? ChooseEntity)?.table?.let { table ->
                        invokeLater {
                            NewModelDialogFromTableOpener(settings, settings2)
                                .showGenerationDialogForTable(table, file)
                        }
                    }
                }
            }, getNonModalModalityState(), false)
        }
    }

    /**
     * The name is the full display label, and toString returns it so the list shows that label.
     */
    class ChooseEntity(val name: String, val table: DasTable) {
        override fun toString() = name
    }

    /**
     * The popup model has no checkbox and no separators, uses middle matching, and reports the
     * fixed list of labels whatever the checkbox state.
     */
    private class ChooseModel(private val list: List<ChooseEntity>) : ChooseByNameModel {
        override fun getPromptText() = "Table name"
        override fun getCheckBoxName(): String? = null
        override fun loadInitialCheckBoxState(): Boolean = false
        override fun saveInitialCheckBoxState(state: Boolean) {}
        override fun getSeparators(): Array<String> = emptyArray()
        override fun useMiddleMatching(): Boolean = true
        override fun willOpenEditor(): Boolean = true
        override fun getNotInMessage(): String = "No tables found"
        override fun getListCellRenderer(): ListCellRenderer<*> =
            LaravelActionCellRenderer()

        override fun getNotFoundMessage(): String = "No tables found"
        override fun getHelpId(): String? = null
        override fun getNames(checkBoxState: Boolean): Array<String> =
            list.map { it.name }.toTypedArray()

        /**
         * Matching is exact equality on the whole label and ignores pattern, so two entities with
         * the same label are both returned.
         */
        override fun getElementsByName(
            name: String,
            checkBoxState: Boolean,
            pattern: String,
        ): Array<Any> = list.filter { it.name == name }.toTypedArray()

        /**
         * Any object that is not a ChooseEntity has no name, and the full name is always the same
         * as the short name.
         */
        override fun getElementName(element: Any): String? = (element as? ChooseEntity)?.name
        override fun getFullName(element: Any): String? = getElementName(element)
    }

    private fun createChooseEntity(
        schemas: JBIterable<*>,
        sourceName: String,
        table: DasTable,
    ): ChooseEntity {
        // The schema name is passed only when the data source has more than one schema; otherwise
        // an empty schema name is used.
        val presentedSchemaName = if (schemas.size() > 1) {
            DasUtil.getSchema(table)
        } else {
            ""
        }
        // For a table "users" with 12 columns in a single-source project, the label is the text
        // from DatabaseTableName.create followed directly by "(12 fields)", with no space in
        // between.
        return ChooseEntity(
            sourceName + DatabaseTableName.create(presentedSchemaName, table.name)
                    + "(${DasUtil.getColumns(table).size()} fields)",
            table,
        )
    }
}
