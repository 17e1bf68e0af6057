/*
 * Builds the primary key for a new model from the id name and type in the new-model settings. One
 * type string drives the field list, the migration line and the class changes: a UUID or ULID
 * trait, a primary key field for a non-default name, and a custom key type. Any type other than
 * uuid, ulid or integer falls back to a big-integer key.
 */
package com.selvotec.plugin.generation.newModel.models.parts

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.LaravelCodeGeneration
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.newModel.fields.ClassCustomField
import com.selvotec.plugin.generation.newModel.fields.ClassPrimaryKeyField
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.generation.newModel.models.NewModelField
import com.selvotec.plugin.generation.newModel.models.NewModelFieldType
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassTraits

class NewModelIdField(private val settings: LaravelIdeaSettings): NewModelPart {
    /**
     * These are the known values of the id type setting; they are compared as plain strings.
     */
    companion object {
        const val bigInteger =  "bigInteger"
        const val integer =  "integer"
        const val uuid =  "uuid"
        const val ulid =  "ulid"
    }

    /**
     * Both values are read once, when the object is built, so later settings changes do not reach
     * this instance.
     */
    private val fieldName = settings.codeGeneration.newModelSettings.idFieldName
    private val fieldType = settings.codeGeneration.newModelSettings.idFieldType

    override val fields: List<NewModelField>
        get() {
            val field = when(fieldType) {
                ulid -> NewModelField(fieldName, NewModelFieldType.ulid, false, false)
                uuid -> NewModelField(fieldName, NewModelFieldType.uuid, false, false)
                integer -> NewModelField(fieldName, NewModelFieldType.unsignedInteger, false, false)
                else -> NewModelField(fieldName, NewModelFieldType.unsignedBigInteger, false, false)
            }
            return listOf(field)
        }

    override fun getMigrationCode(codeGeneration: LaravelCodeGeneration, usages: ClassUsagesSet): List<Pair<Int, String>> {
        // For example, type ulid with name ulid gives $table->ulid()->primary();. Any other name
        // is passed quoted. A big-integer key uses id() if the framework version has that method
        // and bigIncrements() if not. Integer always passes the quoted name to increments().
        val code = when (fieldType) {
            ulid -> "ulid(${checkDefault(fieldName, "ulid")})->primary();"
            uuid -> "uuid(${checkDefault(fieldName, "uuid")})->primary();"
            integer -> "increments(${settings.codeGeneration.quote(fieldName)});"
            else -> if (settings.frameworkVersion().hasMigrationIdMethod()) {
                "id(${checkDefault(fieldName, "id")});"
            } else {
                "bigIncrements(${settings.codeGeneration.quote(fieldName)});"
            }
        }

        return listOf(10 to "\$table->$code")
    }

    /**
     * Returns an empty argument when the name equals the helper's default column name, so the call
     * falls back to that default. Otherwise it returns the quoted name.
     */
    private fun checkDefault(fieldName: String, defaultName: String) = when (fieldName) {
        defaultName -> ""
        else -> settings.codeGeneration.quote(fieldName)
    }

    override fun modifyModelClass(modelClass: ClassCode, dto: NewModelDto) {
        when (settings.codeGeneration.newModelSettings.idFieldType) {
            uuid -> ClassTraits(modelClass, setOf("\\Illuminate\\Database\\Eloquent\\Concerns\\HasUuids"))
            ulid -> ClassTraits(modelClass, setOf("\\Illuminate\\Database\\Eloquent\\Concerns\\HasUlids"))
        }
        // With attributes on, the method stops after adding the trait and adds no primary key or
        // key type fields.
        if (dto.settings.codeGeneration.newModelSettings.useAttributes(dto.settings)) {
            return
        }
        if (fieldName != "id") {
            ClassPrimaryKeyField(modelClass, settings, fieldName)
        }
        val customKeyType = settings.codeGeneration.newModelSettings.customKeyType
        // A custom key type also marks the key as not incrementing.
        if (customKeyType != null) {
            val type = customKeyType
            ClassCustomField(modelClass, "protected \$keyType = ${settings.codeGeneration.quote(type)};")
            ClassCustomField(modelClass, "public \$incrementing = false;")
        }
    }
}
