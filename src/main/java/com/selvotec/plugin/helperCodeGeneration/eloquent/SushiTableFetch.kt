/*
 * Builds a database table description for a model class from the default values of its $schema and
 * $rows properties. Columns declared in $schema come first. Further columns are inferred from the
 * PHP types of the values in the first row, skipping keys that $schema already covers.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent

import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.helpers.getStringKeyValues
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.eloquent.database.models.DatabaseTable
import com.selvotec.plugin.eloquent.database.models.DatabaseTableField
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType.*
import com.selvotec.plugin.eloquent.database.models.DatabaseTableName

class SushiTableFetch(
    private val phpClass: PhpClass
) {
    val table: DatabaseTable
        get() {
            val rows = phpClass.findFieldByName("rows", false)
                ?.defaultValue as? ArrayCreationExpression
            // Only the first row is read: the first child of the first element of $rows, kept only
            // if it is itself an array literal; without one, only schema columns are returned.
            val singleRow = rows?.firstPsiChild?.firstPsiChild as? ArrayCreationExpression
            val schema = schema
            val tableName = DatabaseTableName.create(phpClass.fqn)
            val singleRowFields = singleRow?.getHashElements()
                ?.mapNotNull { element ->
                    val name = element.key?.getStringValue()?.value ?: return@mapNotNull null
                    // Declared schema types win over inferred ones, so such keys are skipped here.
                    if (schema.containsKey(name)) return@mapNotNull null
                    // Values without a PHP type are dropped, as are keys without a string value
                    // above.
                    val type = (element.value as? PhpTypedElement)?.type ?: return@mapNotNull null
                    val types: List<String> = type.types.map { it.getClassNameFromFqn() }
                    // The branch order settles union types: int|string gives STRING because string
                    // is checked before int, and bool|string gives BOOLEAN.
                    val fieldType = when {
                        types.contains("bool") || types.contains("boolean") || types.contains("true") || types.contains("false") -> BOOLEAN
                        types.contains("string") || types.contains("mixed") -> STRING
                        types.contains("float") || types.contains("double") -> FLOAT
                        types.contains("int") || types.contains("integer") || types.contains("number") -> INT
                        types.contains("DateTime") || types.contains("DateTimeImmutable") || types.contains("Carbon") -> TIMESTAMP
                        else -> OTHER
                    }
                    DatabaseTableField(name, fieldType)
                } ?: listOf()
            return DatabaseTable(tableName, schema.values + singleRowFields)
        }

    /**
     * Maps each string key of the $schema default array to a field; a missing or non-array $schema
     * gives an empty map.
     */
    private val schema: Map<String, DatabaseTableField>
        get() {
            val createExpr = phpClass.findFieldByName("schema", false)
                ?.defaultValue as? ArrayCreationExpression
            return createExpr?.getStringKeyValues()?.map { (key, value) ->
                key to DatabaseTableField(key, getSchemaFieldType(value))
            }?.toMap() ?: mapOf()
        }

    /**
     * Matching ignores case, so DateTime gives TIMESTAMP; any unlisted name, such as text, gives
     * OTHER.
     */
    private fun getSchemaFieldType(s: String): DatabaseTableFieldType {
        return when (s.lowercase()) {
            "string" -> STRING
            "float" -> FLOAT
            "datetime" -> TIMESTAMP
            "integer" -> INT
            else -> OTHER
        }
    }
}
