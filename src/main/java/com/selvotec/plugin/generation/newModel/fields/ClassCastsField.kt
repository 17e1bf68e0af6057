/*
 * Adds a protected $casts array field to the model's class code, with one quoted key => value line
 * per map entry. An optional PHPDoc block comes before it.
 */
package com.selvotec.plugin.generation.newModel.fields

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.lorlalin.plugin_pack.linkedListOf

class ClassCastsField(
    classCode: ClassCode,
    private val settings: LaravelIdeaSettings,
    private val casts: Map<String, String>,
) : ClassCodePart(classCode) {
    override fun addCode() {
        // An empty map adds no field at all, not an empty array.
        if (casts.isEmpty())
            return

        val field = linkedListOf<String>()

        if (settings.codeGeneration.addPhpDocs) {
            field.addAll(getPhpDocTag("The attributes that should be cast to native types.", "@var array"))
        }

        field.add("protected \$casts = [")

        // Entries follow the map's iteration order; key active with value boolean gives one line:
        // quoted key, =>, quoted value, trailing comma.
        casts.forEach {
            field.add("${settings.codeGeneration.quote(it.key)} => ${settings.codeGeneration.quote(it.value)},")
        }

        field.add("];")

        // The whole field goes in as one list of lines, so doc, opening, entries and closing stay
        // together.
        classCode.fields.add(field)
    }
}
