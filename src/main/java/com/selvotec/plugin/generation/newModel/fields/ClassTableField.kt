/*
 * Adds a protected $table field with the quoted table name, optionally preceded by a PHPDoc block.
 * It is the field form of ClassTableAttribute.
 */
package com.selvotec.plugin.generation.newModel.fields

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.lorlalin.plugin_pack.linkedListOf

class ClassTableField(
    classCode: ClassCode,
    private val settings: LaravelIdeaSettings,
    private val tableName: String,
) : ClassCodePart(classCode) {

    override fun addCode() {
        val field = linkedListOf<String>()

        if (settings.codeGeneration.addPhpDocs) {
            field.addAll(getPhpDocTag("The table associated with the model.", "@var string"))
        }

        // Only the table name is written; idFieldName and customKeyType are not consulted here.
        field.add("protected \$table = ${settings.codeGeneration.quote(tableName)};")

        classCode.fields.add(field)
    }
}
