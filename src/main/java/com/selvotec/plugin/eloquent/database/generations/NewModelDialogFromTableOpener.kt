/*
 * Opens the new model generation dialog prefilled from an existing database table and, when the
 * user confirms, runs the model code generator on the dialog's result. A cancelled dialog gives a
 * null result and nothing is generated.
 */
package com.selvotec.plugin.eloquent.database.generations

import com.intellij.database.model.DasTable
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.fileTemplate.DefaultGenerationSettingsWrapper
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.newModel.NewModelCodeGenerator
import com.selvotec.plugin.generation.newModel.ui.NewModelGenerationDialog
import com.selvotec.plugin.generation.newModel.ui.existingTable.ExistingTableDto
import com.selvotec.plugin.generation.newModel.ui.fields.ExistingModelsMeta

class NewModelDialogFromTableOpener(
    private val settings: LaravelIdeaSettings,
    private val generationSettings: CodeGenerationSettings,
) {
    fun showGenerationDialogForTable(table: DasTable, file: VirtualFile?) {
        // The existing model metadata comes from createAsync and is handed to the table DTO before
        // the dialog opens.
        val existingTable = ExistingTableDto(table, settings, ExistingModelsMeta.createAsync(settings))
        val dto = NewModelGenerationDialog(settings, generationSettings, file, existingTable = existingTable).result ?: return
        // The generator receives the generation settings wrapped with their defaults, and run gets
        // the same settings again.
        NewModelCodeGenerator(settings, dto, DefaultGenerationSettingsWrapper(generationSettings, settings))
            .run(settings.project, generationSettings)
    }
}
