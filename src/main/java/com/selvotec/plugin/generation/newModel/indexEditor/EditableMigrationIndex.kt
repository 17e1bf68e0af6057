package com.selvotec.plugin.generation.newModel.indexEditor

import com.selvotec.plugin.generation.newModel.indexes.MigrationIndex
import com.selvotec.plugin.generation.newModel.models.ModelEditorIndexType

// An index while it is edited in the new model dialog
class EditableMigrationIndex(
    var name: String,
    var type: ModelEditorIndexType,
    val columns: MutableList<String>,
) {
    // The columns and the kind; the migration passes a name only when it differs from this one
    fun generateName(): String = (columns + type.migrationMethodName()).joinToString("_").lowercase()

    fun toMigrationIndex(): MigrationIndex =
        MigrationIndex(name, name.isNotEmpty() && name != generateName(), columns.toList(), type)

    override fun toString(): String = name.ifEmpty { generateName() }

    companion object {
        fun from(index: MigrationIndex) = EditableMigrationIndex(index.name, index.type, index.columns.toMutableList())
    }
}
