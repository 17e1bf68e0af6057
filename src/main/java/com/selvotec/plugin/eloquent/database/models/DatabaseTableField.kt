/*
 * Describes one table column and derives from it the PHPDoc type names and a where-method name,
 * using settings held by the helper code context.
 */
package com.selvotec.plugin.eloquent.database.models

import com.selvotec.plugin.helperCodeGeneration.eloquent.EloquentHelperCodeContext
import com.lorlalin.plugin_pack.strings.fromSnakeToLowerCamelCase

/**
 * Representation of table field from migration.
 */
data class DatabaseTableField(val name: String, val type: DatabaseTableFieldType, val nullable: Boolean = false, val comment: String? = null) {

    fun getTypesForPhpDoc(context: EloquentHelperCodeContext): List<String> {
        val typeForPhpDoc = when (this.type) {
            DatabaseTableFieldType.STRING -> listOf("string")
            DatabaseTableFieldType.INT -> listOf("int")
            DatabaseTableFieldType.FLOAT -> listOf("float")
            // Decimals become only string when the context asks for decimals as strings, otherwise
            // both string and float.
            DatabaseTableFieldType.DECIMAL -> if (context.generateDecimalsAsString) listOf("string") else listOf("string", "float")
            DatabaseTableFieldType.BOOLEAN -> listOf("bool")
            DatabaseTableFieldType.ARRAY -> listOf("array")
            DatabaseTableFieldType.TIMESTAMP -> listOf(context.defaultDateClassFqn)
            DatabaseTableFieldType.OTHER -> listOf("object")
        }
        // The base type list and the nullability go to the context, which builds the returned
        // list.
        return context.getFinalFieldTypes(typeForPhpDoc, this.nullable)
    }

    fun getWhereMethodName(): String {
        // For the field user_id the text converted is where_user_id.
        val snake = "where_$name"
        return snake.fromSnakeToLowerCamelCase()
    }

    /**
     * Type, nullability and comment are copied unchanged.
     */
    fun renamed(newName: String): DatabaseTableField {
        return DatabaseTableField(newName, type, nullable, comment)
    }
}
