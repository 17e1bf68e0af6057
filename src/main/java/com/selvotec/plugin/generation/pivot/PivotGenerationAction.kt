/*
 * Creates a pivot table for two Eloquent models that the user picks first. From those models it
 * derives relation column names and table names. A code generation dialog then asks for the file
 * name and options, prefilled from those derived values. PivotTableCodeGenerator receives the
 * dialog result together with both models. The ids of the first two text options are reused as
 * keys of the defaults map passed to that dialog.
 */
package com.selvotec.plugin.generation.pivot

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.common.threading.runSmartAndThenUi
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.FileTemplateCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.TextOption
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.CodeGenerationDialog
import com.selvotec.plugin.generation.ui.completion.EmptyDirectoryBasedCompletionProvider
import com.selvotec.plugin.generation.ui.validators.ValueValidator
import com.lorlalin.plugin_pack.strings.singularize

internal class PivotGenerationAction : CodeGenerationSettings(
    id = "createPivotTable",
    title = "Create Pivot Table",
    options = listOf(
        TextOption("createPivotTable.firstField", "First field"),
        TextOption("createPivotTable.secondField", "Second field"),
        CheckboxOption("createPivotTable.addRelationMethods", "Add relation methods to models"),
        CheckboxOption("createPivotTable.generateHelperCode", "Generate helper code afterward")
    )
) {

    override fun run(settings: LaravelIdeaSettings, file: VirtualFile?) {
        // Destructures the model pair; a cancelled dialog or an unresolved model returns here with
        // nothing generated.
        val (firstModel, secondModel) = NewPivotTableDialog(settings).getResult() ?: return

        // The first lambda computes names from the two models, and its result is handed to the
        // second lambda, which opens the dialog and runs generation.
        runSmartAndThenUi(settings, {
            PivotModelColumnsAndTables(
                firstColumnName = firstModel.relationFieldName,
                secondColumnNameCandidate = secondModel.relationFieldName,
                firstTableName = firstModel.guessTableName(settings).value,
                secondTableName = secondModel.guessTableName(settings).value
            )
        }) { columnsAndTables ->
            val initialFileName =
                singularize(columnsAndTables.firstTableName) + '_' + singularize(columnsAndTables.secondTableName)
            // The suggested name singularizes both table names and joins them with an underscore,
            // so users and roles would give user_role if singularize drops the trailing s. The two
            // column names prefill the matching text options.
            val fileNameAndOptions = CodeGenerationDialog(
                settings, this, file, initialFileName, mapOf(
                    "createPivotTable.firstField" to columnsAndTables.firstColumnName,
                    "createPivotTable.secondField" to columnsAndTables.secondColumnName
                )
            ).result ?: return@runSmartAndThenUi

            // Reached only when the code generation dialog was confirmed; cancelling it leaves the
            // lambda without generating anything.
            PivotTableCodeGenerator(
                settings, this, fileNameAndOptions, firstModel, secondModel
            ).run(settings.project, this)
        }
    }

    override fun runWithDirectory(settings: LaravelIdeaSettings, directory: VirtualFile) {
        // The chosen directory is passed as the file argument, so the same flow runs.
        run(settings, directory)
    }

    override fun getCodeGenerator(
        generationClassName: GenerationClassName, settings: LaravelIdeaSettings
    ) = FileTemplateCodeGenerator(generationClassName, this, settings)

    override fun getCompletionProvider(settings: LaravelIdeaSettings) = EmptyDirectoryBasedCompletionProvider

    /**
     * Because matchEntire is used, the whole name must consist of word characters. For example,
     * user_role passes, while user-role or an empty name gets "Wrong table name".
     */
    private val regex = Regex("\\w+")
    override fun getValidator() = object : ValueValidator {

        override fun validate(value: String): String? {
            return if (regex.matchEntire(value) != null) null else "Wrong table name"
        }
    }

    override fun getNameLabel(settings: LaravelIdeaSettings) = "Table name"

    /**
     * Example: if both models have the relation field user_id, firstColumnName is user_id and
     * secondColumnName is another_user_id.
     */
    class PivotModelColumnsAndTables(
        val firstColumnName: String, secondColumnNameCandidate: String, val firstTableName: String,
        val secondTableName: String
    ) {

        // Both columns would collide when the two models share a relation field name
        val secondColumnName = if (firstColumnName == secondColumnNameCandidate) {
            "another_$secondColumnNameCandidate"
        } else {
            secondColumnNameCandidate
        }
    }
}
