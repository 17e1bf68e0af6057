/*
 * Writes the table PHP attribute with the quoted table name as its first argument. key and keyType
 * named arguments are added only when the settings differ from the defaults. A
 * without-incrementing attribute follows whenever a custom key type is set.
 */
package com.selvotec.plugin.generation.newModel.fields

import com.selvotec.plugin.eloquent.EloquentSpecificAttributes
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart

class ClassTableAttribute(
    classCode: ClassCode,
    private val settings: LaravelIdeaSettings,
    private val tableName: String,
) : ClassCodePart(classCode) {
    override fun addCode() {
        val parameters = ArrayList<String>()
        parameters.add(settings.codeGeneration.quote(tableName))

        val newModelSettings = settings.codeGeneration.newModelSettings
        // key is written only when the configured id field is not id; uuid gives two parameters:
        // quoted table, then key: quoted uuid.
        if (newModelSettings.idFieldName != "id") {
            parameters.add("key: " + settings.codeGeneration.quote(newModelSettings.idFieldName))
        }
        // A null custom key type adds no keyType argument.
        newModelSettings.customKeyType?.let {
            parameters.add("keyType: " + settings.codeGeneration.quote(it))
        }

        val className = classCode.addFqn(EloquentSpecificAttributes.tableAttributeFqn)

        // Parameters join with comma and space; with only the table name the result is
        // #[Name(quoted table)].
        classCode.attributesCode.add(
            "#[$className(".plus(parameters.joinToString(", ")).plus(")]")
        )

        // A custom key type also marks the key as non-incrementing
        if (newModelSettings.customKeyType != null) {
            // Added after the table attribute, so it comes next in attributesCode.
            val withoutIncClassName = classCode.addFqn(EloquentSpecificAttributes.withoutIncrementingAttributeFqn)

            classCode.attributesCode.add("#[$withoutIncClassName]")
        }
    }
}
