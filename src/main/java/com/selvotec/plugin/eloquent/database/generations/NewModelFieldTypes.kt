/*
 * Maps a database column type to the field type used when generating a new model. It matches the
 * lowercased, trimmed type name exactly and checks the type suffix for "unsigned"; a missing or
 * unknown name falls back to string.
 */
package com.selvotec.plugin.eloquent.database.generations

import com.intellij.database.model.DataType
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.newModel.models.NewModelFieldType
import java.util.Locale

fun getNewModelFieldType(dataType: DataType, settings: LaravelIdeaSettings): NewModelFieldType {
    // A type without a name is treated as string.
    val typeName = dataType.typeName?.lowercase(Locale.ROOT)?.trim() ?: return NewModelFieldType.string
    // The suffix is searched case-insensitively, so "UNSIGNED" counts too; only the integer and
    // floating branches use the flag.
    val unsigned = dataType.suffix?.contains("unsigned", ignoreCase = true) == true
    // Names must match exactly, so "varchar" or "character varying" reach the else branch and
    // become string.
    return when (typeName) {
        "tinyint" -> when {
            // The size-1 boolean check runs before the unsigned check, so an unsigned tinyint(1)
            // still becomes boolean while the setting is on.
            dataType.size == 1 && settings.state.considerOneByteTinyIntFieldsAsBoolean -> NewModelFieldType.boolean
            unsigned -> NewModelFieldType.unsignedTinyInteger
            else -> NewModelFieldType.tinyInteger
        }
        "bool", "boolean", "bit" -> NewModelFieldType.boolean
        "int", "integer", "int4", "serial" -> if (unsigned) NewModelFieldType.unsignedInteger else NewModelFieldType.integer
        "bigint", "int8", "bigserial" -> if (unsigned) NewModelFieldType.unsignedBigInteger else NewModelFieldType.bigInteger
        "smallint", "int2", "smallserial" -> if (unsigned) NewModelFieldType.unsignedSmallInteger else NewModelFieldType.smallInteger
        "mediumint" -> if (unsigned) NewModelFieldType.unsignedMediumInteger else NewModelFieldType.mediumInteger
        "decimal", "numeric", "money" -> NewModelFieldType.decimal
        "float", "real", "float4" -> if (unsigned) NewModelFieldType.unsignedFloat else NewModelFieldType.float
        "double", "double precision", "float8" -> if (unsigned) NewModelFieldType.unsignedDouble else NewModelFieldType.double
        "text" -> NewModelFieldType.text
        "longtext" -> NewModelFieldType.longText
        "mediumtext" -> NewModelFieldType.mediumText
        "tinytext" -> NewModelFieldType.tinyText
        "timestamp", "timestamptz", "timestamp with time zone", "timestamp without time zone" -> NewModelFieldType.timestamp
        "datetime", "datetime2", "datetimeoffset" -> NewModelFieldType.dateTime
        "date" -> NewModelFieldType.date
        "time", "timetz" -> NewModelFieldType.time
        "year" -> NewModelFieldType.year
        "json" -> NewModelFieldType.json
        "jsonb" -> NewModelFieldType.jsonb
        "uuid" -> NewModelFieldType.uuid
        "binary", "varbinary", "blob", "bytea" -> NewModelFieldType.binary
        else -> NewModelFieldType.string
    }
}
