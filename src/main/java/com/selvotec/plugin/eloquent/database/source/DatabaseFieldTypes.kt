/*
 * Sorts a database column type into a coarse DatabaseTableFieldType by its lowercased, trimmed
 * name, using exact sets, prefixes and a regex for integer spellings; anything unmatched is OTHER.
 */
package com.selvotec.plugin.eloquent.database.source

import com.intellij.database.model.DataType
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import java.util.Locale

/**
 * Matches the whole name: "int", "integer", "int2/4/8" and the tiny/small/medium/big forms such as
 * "bigint" or "smallinteger".
 */
private val intTypeRegex = Regex("(tiny|small|medium|big)?int(eger|[248])?")

fun getFieldTypeFromString(dataType: DataType, settings: LaravelIdeaSettings): DatabaseTableFieldType {
    val typeName = dataType.typeName?.lowercase(Locale.ROOT)?.trim() ?: return DatabaseTableFieldType.OTHER
    // Branches are tried in order, so "float8" is FLOAT and "timetz" or "datetime2" become
    // TIMESTAMP by prefix.
    return when {
        typeName == "tinyint" && dataType.size == 1 && settings.state.considerOneByteTinyIntFieldsAsBoolean -> DatabaseTableFieldType.BOOLEAN
        typeName in setOf("bool", "boolean", "bit") -> DatabaseTableFieldType.BOOLEAN
        // Every name ending in "serial" counts as an integer, and so does "year".
        typeName.matches(intTypeRegex) || typeName.endsWith("serial") || typeName == "year" -> DatabaseTableFieldType.INT
        typeName in setOf("decimal", "numeric", "money", "smallmoney") -> DatabaseTableFieldType.DECIMAL
        typeName in setOf("float", "double", "real", "double precision") || typeName.startsWith("float") -> DatabaseTableFieldType.FLOAT
        typeName == "json" || typeName == "jsonb" -> DatabaseTableFieldType.ARRAY
        typeName.startsWith("timestamp") || typeName.startsWith("date") || typeName.startsWith("time") -> DatabaseTableFieldType.TIMESTAMP
        typeName.contains("char") || typeName.contains("text") || typeName in setOf("uuid", "enum", "set", "string") -> DatabaseTableFieldType.STRING
        else -> DatabaseTableFieldType.OTHER
    }
}
