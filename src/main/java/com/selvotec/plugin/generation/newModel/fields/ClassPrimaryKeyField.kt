/*
 * Adds a protected $primaryKey field holding the quoted key, optionally preceded by a PHPDoc
 * block.
 */
package com.selvotec.plugin.generation.newModel.fields

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.lorlalin.plugin_pack.linkedListOf

class ClassPrimaryKeyField(
    classCode: ClassCode,
    private val settings: LaravelIdeaSettings,
    private val key: String,
) : ClassCodePart(classCode) {

    override fun addCode() {
        // Unlike the list-based parts, this always adds the field; key is not checked, even when
        // empty.
        val field = linkedListOf<String>()

        if (settings.codeGeneration.addPhpDocs) {
            field.addAll(getPhpDocTag("The primary key for the model.", "@var string"))
        }

        field.add("protected \$primaryKey = ${settings.codeGeneration.quote(key)};")

        classCode.fields.add(field)
    }
}
