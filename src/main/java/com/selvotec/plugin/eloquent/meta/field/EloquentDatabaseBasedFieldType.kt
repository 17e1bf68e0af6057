/*
 * Maps a database column type to PHP type names and to one flag per kind. Each flag just compares
 * the column type with a single enum value, and stringTypes supplies the names that the base class
 * joins in toString.
 */
package com.selvotec.plugin.eloquent.meta.field

import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType

class EloquentDatabaseBasedFieldType(
    private val fieldType: DatabaseTableFieldType,
    override val isNullable: Boolean,
    private val decimalIsString: Boolean = false,
) : EloquentFieldType() {
    override val stringTypes: Set<String> get() =
        when (fieldType) {
            DatabaseTableFieldType.STRING -> setOf("string")
            DatabaseTableFieldType.FLOAT -> setOf("float")
            DatabaseTableFieldType.INT -> setOf("int")
            DatabaseTableFieldType.ARRAY -> setOf("array")
            DatabaseTableFieldType.BOOLEAN -> setOf("boolean")
            // A DECIMAL column is listed as string, plus float unless decimalIsString is set.
            // Column types not matched above, such as TIMESTAMP, give an empty set.
            DatabaseTableFieldType.DECIMAL -> decimalTypes
            else -> emptySet()
        }

    private val decimalTypes
        get() =
            if (decimalIsString) {
                setOf("string")
            } else {
                setOf("string", "float")
            }

    /**
     * Only TIMESTAMP counts as a date. DECIMAL sets only isDecimal, so isFloat and isString stay
     * false for it.
     */
    override val isDate: Boolean get() = fieldType == DatabaseTableFieldType.TIMESTAMP
    override val isString: Boolean get() = fieldType == DatabaseTableFieldType.STRING
    override val isFloat: Boolean get() = fieldType == DatabaseTableFieldType.FLOAT
    override val isBoolean: Boolean get() = fieldType == DatabaseTableFieldType.BOOLEAN
    override val isInt: Boolean get() = fieldType == DatabaseTableFieldType.INT
    override val isArray: Boolean get() = fieldType == DatabaseTableFieldType.ARRAY
    override val isDecimal: Boolean get() = fieldType == DatabaseTableFieldType.DECIMAL
}
