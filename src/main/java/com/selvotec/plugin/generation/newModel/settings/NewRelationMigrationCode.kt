/*
 * Builds the migration statements for a column that points at another Eloquent model. The lazily
 * computed key name and key type of the related model choose the column method. The relationsStyle
 * setting then picks one of three forms: plain typed columns for "fields", foreignId-style calls
 * for "id", and foreignIdFor with the model class for any other value. getMigrationCode returns
 * each statement paired with a number, and in the fields style it may add a separate foreign()
 * statement. The other two styles append getConstrainedCall's constrained() call instead.
 */
package com.selvotec.plugin.generation.newModel.settings

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getEloquentRelationFieldNameFromFqn
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.newModel.models.ModelEditorIndexType

class NewRelationMigrationCode(
    private val settings: LaravelIdeaSettings,
    private val fieldName: String,
    private val relatedModelFqn: Fqn,
    private val relatedEloquentMeta: EloquentInfo?,
    private val nullable: Boolean,
    private val indexType: ModelEditorIndexType = ModelEditorIndexType.NONE,
) {
    enum class RelatedIdType {
        UUID,
        ULID,
        INT,
    }

    /**
     * Falls back to "id" both when no metadata for the related model is known and when its primary
     * key is null.
     */
    val relatedId by lazy { relatedEloquentMeta?.primaryKey ?: "id" }
    /**
     * Example: a string primary key on a model whose classes define initializeHasUlids gives ULID.
     * Without the framework's uuid support, or with no metadata, the result is INT whatever the
     * key's real type is.
     */
    val relatedIdType: RelatedIdType by lazy {
        if (
            settings.frameworkVersion().eloquentSupportsUuid()
            // When the related model's key is known to be a string, reproduce its actual type.
            && relatedEloquentMeta?.findFieldByName(relatedId)?.type?.isString == true
        ) {
            // Models using the HasUlids trait get ULID keys, other string keys are treated as UUID.
            if (relatedEloquentMeta.phpClasses.any { it.findMethodByName("initializeHasUlids") != null }) {
                RelatedIdType.ULID
            } else {
                RelatedIdType.UUID
            }
        } else {
            RelatedIdType.INT
        }
    }

    fun getMigrationCode(usages: ClassUsagesSet): List<Pair<Int, String>> {
        val newModelSettings = settings.codeGeneration.newModelSettings

        // Nullable columns never get a foreign key constraint, because both the foreign() branch
        // below and getConstrainedCall require !nullable.
        val nullableString = if (nullable) "->nullable()" else ""
        val migrationCode = when (newModelSettings.relationsStyle) {
            "fields" -> {
                val fieldString = quote(fieldName)
                val typeString = when (relatedIdType) {
                    RelatedIdType.UUID -> "uuid($fieldString)$nullableString"
                    RelatedIdType.ULID -> "ulid($fieldString)$nullableString"
                    // Integer keys follow idFieldType: "integer" gives unsignedInteger and any
                    // other value gives unsignedBigInteger. For example, idFieldType "integer"
                    // with INDEX gives $table->unsignedInteger(<quoted field>)->index();
                    RelatedIdType.INT ->
                        if (newModelSettings.idFieldType == "integer")
                            "unsignedInteger($fieldString)$nullableString"
                        else
                            "unsignedBigInteger($fieldString)$nullableString"
                }
                val indexString = when (indexType) {
                    ModelEditorIndexType.NONE -> ""
                    ModelEditorIndexType.INDEX -> "->index()"
                    ModelEditorIndexType.UNIQUE -> "->unique()"
                }
                "\$table->$typeString$indexString;"
            }

            "id" -> {
                val foreignIdMethod = when (relatedIdType) {
                    RelatedIdType.UUID -> "foreignUuid"
                    RelatedIdType.ULID -> "foreignUlid"
                    RelatedIdType.INT -> "foreignId"
                }
                "\$table->$foreignIdMethod(${quote(fieldName)})$nullableString${getConstrainedCall(newModelSettings)};"
            }

            else -> {
                // The column name is passed only when it differs from the name derived from the
                // model class. The class is written as whatever usages.add returns for it.
                val fieldParameterString = if (fieldName != relatedModelFqn.getEloquentRelationFieldNameFromFqn()) ", ${quote(fieldName)}" else ""
                "\$table->foreignIdFor(${usages.add(relatedModelFqn)}::class$fieldParameterString)$nullableString${getConstrainedCall(newModelSettings)};"
            }
        }

        // The column statement is tagged 20, while the optional foreign() statement below is
        // tagged 40.
        val migrationLine = 20 to migrationCode

        return if (
            newModelSettings.relationsStyle == "fields" &&
            newModelSettings.constrainedRelations &&
            !nullable
        ) {
            // When no table name can be guessed, including when there is no metadata, only the
            // column statement is returned.
            val relatedTableName = relatedEloquentMeta?.guessTableName(settings)?.value

            if (relatedTableName != null) {
                listOf(
                    migrationLine,
                    // The foreign key is placed after the column definitions.
                    40 to "\$table->foreign(${quote(fieldName)})"
                            + "->references(${quote(relatedId)})->on(${quote(relatedTableName)});"
                )
            } else {
                listOf(migrationLine)
            }
        } else {
            listOf(migrationLine)
        }
    }

    /**
     * Returns an empty string unless constrained relations are on, the column is not nullable and
     * the related metadata is known. The key name is passed only when it isn't "id", so primary
     * key "uuid" gives ->constrained(<table>, <quoted uuid>).
     */
    private fun getConstrainedCall(newModelSettings: NewModelSettings): String =
        if (newModelSettings.constrainedRelations && !nullable) {
            if (relatedEloquentMeta != null) {
                val idParamString = if (relatedId != "id") ", ${quote(relatedId)}" else ""
                "->constrained(${quote(relatedEloquentMeta.guessTableName(settings).value)}${idParamString})"
            } else {
                ""
            }
        } else {
            ""
        }

    private fun quote(it: String): String = settings.codeGeneration.quote(it)
}
