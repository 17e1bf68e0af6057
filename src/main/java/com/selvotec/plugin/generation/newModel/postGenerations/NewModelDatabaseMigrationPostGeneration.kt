/*
 * Generates a create-table migration for a new model through `DatabaseMigrationCodeGenerator`.
 * Constructor defaults give the standard migration, and other ids, settings ids, titles and
 * default-checked states let the same logic be registered again. `getCodeGenerator` fixes the
 * create flag and table name and reads the omitDown option. A null result again means skip and
 * allow. Column code comes from the model's parts through `FieldsCodeProvider`, and the generation
 * runs after the model.
 */
package com.selvotec.plugin.generation.newModel.postGenerations

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.GenerationValues
import com.selvotec.plugin.generation.codeGenerators.migration.DatabaseMigrationCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.migration.MigrationFieldsCodeProvider
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart
import com.lorlalin.plugin_pack.container.FormContainer

class NewModelDatabaseMigrationPostGeneration(
    settings: LaravelIdeaSettings,
    id: String = ID,
    private val generationSettingsId: String = "createDatabaseMigration",
    title: String = "Migration",
    private val checkedByDefault: Boolean = true
) : NewModelPostGeneration(settings, id, title, "create_\${TABLE_NAME|convertToClassName}_table") {

    override fun checkedByDefault(): Boolean {
        return checkedByDefault
    }

    override fun generate(dto: NewModelDto) {
        getCodeGenerator(dto)?.generateCode()
    }

    override fun canGenerate(dto: NewModelDto): CanGenerate {
        val codeGenerator = getCodeGenerator(dto)
        return if (codeGenerator == null || codeGenerator.canGenerate()) {
            CanGenerate.yes()
        } else {
            CanGenerate.no("Database migration already exists")
        }
    }

    override fun addAdditionalEditors(container: FormContainer, generationValues: GenerationValues) {
        // The option id is always "createDatabaseMigration.omitDown", whatever
        // `generationSettingsId` is. Any other settings id must define that option, or
        // `getCodeGenerator` returns null.
        container.addOptionBooleanEditor(generationValues, generationSettingsId, "createDatabaseMigration.omitDown")
    }

    override fun generateOrder(): GenerateOrder {
        return GenerateOrder.AfterModel
    }

    private fun getCodeGenerator(dto: NewModelDto): DatabaseMigrationCodeGenerator? {
        val className = dto.postGenerationClassNames[this.id] ?: return null
        val generationSettings = settings.getCodeGenerationSettings(generationSettingsId) ?: return null
        // "createDatabaseMigration.create" is always "1", and the table name is copied from the
        // dto as it is at the time of the call.
        val generationClassName = GenerationClassName(
            className,
            dto.className.moduleName,
            mapOf(
                "createDatabaseMigration.create" to "1",
                "createDatabaseMigration.table" to dto.tableName,
                getOptionBooleanValuePair(settings,
                    generationSettings.getOptionById("createDatabaseMigration.omitDown") ?: return null
                )
            )
        )

        // The provider keeps a reference to the dto, so the field code reflects the parts present
        // when `getFieldsCode` is called.
        return DatabaseMigrationCodeGenerator(
            generationClassName,
            generationSettings,
            settings,
            FieldsCodeProvider(dto, settings)
        )
    }

    private class FieldsCodeProvider(
        private val dto: NewModelDto,
        private val settings: LaravelIdeaSettings
    ) : MigrationFieldsCodeProvider
    {
        // Parts that return null are skipped, and the remaining lists are flattened in part order.
        // For example, parts yielding two lines, null and one line give three entries. A literal
        // "//" is appended after the combined code.
        override fun getFieldsCode(usages: ClassUsagesSet): String {
            return NewModelPart.makeMigrationCode(
                dto.parts.mapNotNull {
                    it.getMigrationCode(settings.codeGeneration, usages)
                }.flatten()
            ) + "//"
        }
    }

    companion object {
        const val ID = "migration2"
    }
}
