/*
 * Declares mass-assignable columns as a protected $fillable array field, one quoted name per line.
 * A PHPDoc block comes first when addPhpDocs is on.
 */
package com.selvotec.plugin.generation.newModel.fields

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.lorlalin.plugin_pack.linkedListOf

class ClassFillableField(
    classCode: ClassCode,
    private val settings: LaravelIdeaSettings,
    private val fillableFields: List<String>,
) : ClassCodePart(classCode) {

    override fun addCode() {
        // An empty list adds nothing.
        if (fillableFields.isEmpty())
            return

        val field = linkedListOf<String>()

        if (settings.codeGeneration.addPhpDocs) {
            field.addAll(getPhpDocTag("The attributes that are mass assignable.", "@var array"))
        }

        field.add("protected \$fillable = [")

        // Names keep list order, and duplicates are written as given.
        fillableFields.forEach {
            field.add("${settings.codeGeneration.quote(it)},")
        }

        field.add("];")

        classCode.fields.add(field)
    }
}
