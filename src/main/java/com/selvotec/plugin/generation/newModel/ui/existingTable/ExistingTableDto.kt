/*
 * Turns a database table into the data the new-model form needs to pre-fill itself. All columns
 * are read and typed first. The id column named in settings, the timestamp pair and deleted_at are
 * then removed and recorded as flags. Each remaining column becomes either a relation or a plain
 * field, kept in column order. Indices are copied into MigrationIndex values, all marked with true
 * in the second argument.
 */
package com.selvotec.plugin.generation.newModel.ui.existingTable

import com.intellij.database.model.DasTable
import com.intellij.database.util.DasUtil
import com.selvotec.plugin.eloquent.database.generations.getNewModelFieldType
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.newModel.indexes.MigrationIndex
import com.selvotec.plugin.generation.newModel.models.ModelEditorIndexType
import com.selvotec.plugin.generation.newModel.ui.fields.ExistingModelsMeta

class ExistingTableDto(
    table: DasTable,
    settings: LaravelIdeaSettings,
    val meta: ExistingModelsMeta
)
{

    val tableName: String = table.name

    val parts: List<ExistingTablePart>
    val isPrimaryKey: Boolean
    val isTimestamps: Boolean
    val isSoftDeletes: Boolean
    /**
     * An index counts as primary only if it covers exactly one column and is named "PRIMARY". A
     * multi-column PRIMARY index stays a plain unique or non-unique index.
     */
    val tableIndices: List<MigrationIndex> = DasUtil.getIndices(table).map { index ->
        val isPrimary = index.columnsRef.size() == 1 && index.name == "PRIMARY"

        MigrationIndex(
            index.name,
            true,
            index.columnsRef.names().toList(),
            if (index.isUnique) ModelEditorIndexType.UNIQUE else ModelEditorIndexType.INDEX,
            isPrimary
        )
    }.toList()


    init {
        val tempFields = DasUtil.getColumns(table).map { column ->
            val name = column.name
            val type = column.dasType.toDataType()
            val tempField = ExistingTableField(
                name,
                getNewModelFieldType(type, settings),
                !column.isNotNull,
            )
            tempField
        }.toMutableList()

        val idName = settings.codeGeneration.newModelSettings.idFieldName
        // Only the first column matching the configured id name is removed. A missing column gives
        // false and leaves the list intact.
        isPrimaryKey = tempFields.firstOrNull { it.name == idName }?.let {
            tempFields.remove(it)
            true
        } ?: false

        // Timestamps count only when both columns exist
        val createdAtField = tempFields.firstOrNull { it.name == "created_at" }
        val updatedAtField = tempFields.firstOrNull { it.name == "updated_at" }
        isTimestamps = if (createdAtField != null && updatedAtField != null) {
            tempFields.remove(createdAtField)
            tempFields.remove(updatedAtField)
            true
        } else {
            false
        }


        // Checked after the timestamp pair is removed, so deleted_at is looked up among the
        // remaining columns only.
        isSoftDeletes = tempFields.firstOrNull { it.name == "deleted_at" }?.let {
            tempFields.remove(it)
            true
        } ?: false


        // Only single-column foreign keys are kept; composite keys are skipped. If one column has
        // several single-column keys, toMap keeps the last.
        val fieldsToRelatedTables = DasUtil.getForeignKeys(table).mapNotNull {
            if (it.columnsRef.size() == 1) {
                val columnName = it.columnsRef.names().first()
                return@mapNotNull columnName to it.refTableName
            } else {
                return@mapNotNull null
            }
        }.toMap()


        // A foreign-key target table that maps to models wins and uses its first model. If there
        // is no key, or the table has no model, the column name is looked up in fieldsToModels.
        // Otherwise the plain field is kept. Example: user_id with a key to users mapped to models
        // [A, B] gives a relation to A.
        parts = tempFields.map {
            val tableName = fieldsToRelatedTables[it.name]
            (
                if (tableName != null)
                    meta.tablesToModels[tableName]?.let { relatedModelNames ->
                        ExistingTableRelation(
                            name = it.name,
                            relationFqn = relatedModelNames.first(), nullable =
                                it.nullable
                        )
                    }
                else null) ?: meta.fieldsToModels[it.name]?.let { relatedModelNames ->
                ExistingTableRelation(
                    name = it.name,
                    relationFqn = relatedModelNames.first(),
                    nullable = it.nullable
                )
            } ?: it
        }
    }
}
