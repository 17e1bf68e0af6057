/*
 * Holds the catalogue of column types offered when generating a new model. Each type pairs a
 * display name, a database field category, an optional cast name and a function that renders the
 * migration call for a field. getMigrationMethodCode quotes the field name and gives it to the
 * optional advanced renderer, using the plain renderer when the advanced one is unset or returns
 * null. The types are shared companion values built by small factory helpers, and getAllTypes
 * picks which of them are offered for the configured framework version.
 */
package com.selvotec.plugin.generation.newModel.models

import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.LaravelCodeGeneration

class NewModelFieldType(
    val name: String,
    val databaseType: DatabaseTableFieldType,
    val castName: String? = null,
    private val migrationMethodCode: (fieldName: String) -> String
) {
    // usually used for special cases in timestamp fields
    private var advancedMigrationCode: ((LaravelCodeGeneration, String) -> String?)? = null

    /**
     * The field name is quoted once here, so renderers receive it already quoted and must not
     * quote it again; intField("integer") therefore yields integer followed by the quoted name in
     * parentheses.
     */
    fun getMigrationMethodCode(codeGeneration: LaravelCodeGeneration, fieldName: String): String {
        val quotedFieldName = codeGeneration.quote(fieldName)
        // A null from the advanced renderer falls through to migrationMethodCode just like an
        // unset renderer does.
        return advancedMigrationCode?.invoke(codeGeneration, quotedFieldName)
            ?: migrationMethodCode(quotedFieldName)
    }

    /**
     * This replaces any earlier renderer, and because companion values are shared, the change
     * affects every caller that uses that instance.
     */
    fun setAdvancedMigrationCode(code: (LaravelCodeGeneration, String) -> String?) {
        advancedMigrationCode = code
    }

    /**
     * Text conversion gives the bare name, for example unsignedBigInteger.
     */
    override fun toString() = name

    companion object {
        val boolean = NewModelFieldType("boolean", DatabaseTableFieldType.BOOLEAN, "boolean") { fieldName ->
            "boolean($fieldName)"
        }
        val string = stringField("string")
        val text = stringField("text")
        val longText = stringField("longText")
        val mediumText = stringField("mediumText")
        val tinyText = stringField("tinyText")
        val integer = intField("integer")
        val bigInteger = intField("bigInteger")
        val smallInteger = intField("smallInteger")
        val mediumInteger = intField("mediumInteger")
        val tinyInteger = intField("tinyInteger")
        val unsignedBigInteger = intField("unsignedBigInteger")
        val unsignedInteger = intField("unsignedInteger")
        val unsignedSmallInteger = intField("unsignedSmallInteger")
        val unsignedMediumInteger = intField("unsignedMediumInteger")
        val unsignedTinyInteger = intField("unsignedTinyInteger")

        val decimal = NewModelFieldType("decimal", DatabaseTableFieldType.DECIMAL, null) { fieldName ->
            "decimal($fieldName)"
        }

        val float = floatField("float")
        val double = floatField("double")
        val unsignedFloat = floatField("unsignedFloat")
        val unsignedDouble = floatField("unsignedDouble")
        val timestamp = fieldWithTimezone("timestamp", "timestamp")
        val dateTime = fieldWithTimezone("dateTime", "datetime")

        /**
         * Date shares the TIMESTAMP category but has no advanced renderer, so it always renders
         * date(field) whatever the timezone settings are.
         */
        val date = NewModelFieldType("date", DatabaseTableFieldType.TIMESTAMP, "date") { fieldName ->
            "date($fieldName)"
        }

        /**
         * Time gets timezone handling but passes no cast name, so castName stays null.
         */
        val time = fieldWithTimezone("time")

        val year = NewModelFieldType("year", DatabaseTableFieldType.INT, "integer") { fieldName ->
            "year($fieldName)"
        }

        /**
         * Uuid and ulid are grouped under the ARRAY category while being cast as string.
         */
        val uuid = NewModelFieldType("uuid", DatabaseTableFieldType.ARRAY, "string") { fieldName ->
            "uuid($fieldName)"
        }

        val ulid = NewModelFieldType("ulid", DatabaseTableFieldType.ARRAY, "string") { fieldName ->
            "ulid($fieldName)"
        }

        val json = NewModelFieldType("json", DatabaseTableFieldType.ARRAY, "array") { fieldName ->
            "json($fieldName)"
        }

        val jsonb = NewModelFieldType("jsonb", DatabaseTableFieldType.ARRAY, "array") { fieldName ->
            "jsonb($fieldName)"
        }

        val binary = NewModelFieldType("binary", DatabaseTableFieldType.STRING, null) { fieldName ->
            "binary($fieldName)"
        }

        /**
         * The result keeps the order written here: 29 entries, with ulid appended last as a 30th
         * when the framework version supports UUIDs.
         */
        fun getAllTypes(settings: LaravelIdeaSettings): List<NewModelFieldType> {
            val elements = listOf(
                string,
                integer,
                boolean,
                unsignedBigInteger,
                text,
                longText,
                float,
                decimal,
                timestamp,
                dateTime,
                date,
                time,

                bigInteger,
                smallInteger,
                mediumInteger,
                tinyInteger,

                unsignedInteger,
                unsignedSmallInteger,
                unsignedMediumInteger,
                unsignedTinyInteger,

                mediumText,
                tinyText,

                double,
                unsignedFloat,
                unsignedDouble,

                json,
                jsonb,

                uuid,
                year,

            )

            return if (settings.frameworkVersion().eloquentSupportsUuid()) {
                elements + ulid
            } else {
                elements
            }
        }

        /**
         * In each factory helper the name is both the display name and the migration method, so
         * intField("tinyInteger") renders tinyInteger(field).
         */
        private fun intField(name: String): NewModelFieldType {
            return NewModelFieldType(name, DatabaseTableFieldType.INT, null) { fieldName ->
                "$name($fieldName)"
            }
        }

        private fun floatField(name: String): NewModelFieldType {
            return NewModelFieldType(name, DatabaseTableFieldType.FLOAT, null) { fieldName ->
                "$name($fieldName)"
            }
        }

        private fun stringField(name: String): NewModelFieldType {
            return NewModelFieldType(name, DatabaseTableFieldType.STRING, null) { fieldName ->
                "$name($fieldName)"
            }
        }

        /**
         * The advanced renderer looks up the timezone method name for this name each time it runs,
         * so later changes to newModelSettings apply to later generations.
         */
        private fun fieldWithTimezone(name: String, castName: String? = null): NewModelFieldType {
            return NewModelFieldType(name, DatabaseTableFieldType.TIMESTAMP, castName) { fieldName ->
                "$name($fieldName)"
            }.also {
                it.setAdvancedMigrationCode { codeGeneration, fieldName ->
                    val methodName = codeGeneration.newModelSettings.getTimezoneMethodName(name)
                    "$methodName($fieldName)"
                }
            }
        }

    }
}
