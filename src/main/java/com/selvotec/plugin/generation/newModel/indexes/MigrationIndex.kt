/*
 * Describes one index from the model editor and turns it into a single migration statement that
 * calls the index type's method on $table with the quoted column names.
 */
package com.selvotec.plugin.generation.newModel.indexes

import com.selvotec.plugin.generation.newModel.models.ModelEditorIndexType
import com.selvotec.plugin.twig.completions.references.wrapIfNotEmpty

data class MigrationIndex(
        val name: String,
        val editedName: Boolean,
        val columns: List<String>,
        val type: ModelEditorIndexType,
        val isPrimary: Boolean = false,
) {
    fun toMigration(): String {
        val columnsString = columns
                .joinToString(", ") { "'$it'" }
                .wrapIfNotEmpty("[", "]")
        // The index name is added as a second argument only when the user edited it.
        val nameString = if (editedName) ", '$name'" else ""
        return "\$table->${type.migrationMethodName()}($columnsString$nameString);"
    }
}
