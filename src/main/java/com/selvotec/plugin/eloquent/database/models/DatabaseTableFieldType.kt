/*
 * Column type categories that DatabaseTableField maps to PHPDoc type names.
 */
package com.selvotec.plugin.eloquent.database.models

enum class DatabaseTableFieldType {
    STRING, INT, FLOAT, DECIMAL, BOOLEAN, ARRAY, TIMESTAMP, OTHER
}
