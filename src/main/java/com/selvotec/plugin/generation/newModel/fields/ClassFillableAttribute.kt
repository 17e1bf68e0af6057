/*
 * Declares mass-assignable columns through Eloquent's fillable PHP attribute instead of a
 * $fillable field.
 */
package com.selvotec.plugin.generation.newModel.fields

import com.selvotec.plugin.eloquent.EloquentSpecificAttributes
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart

class ClassFillableAttribute(
    classCode: ClassCode,
    private val settings: LaravelIdeaSettings,
    private val fillableFields: List<String>,
) : ClassCodePart(classCode) {

    override fun addCode() {
        // No fields means no attribute is written.
        if (fillableFields.isEmpty())
            return

        // joinToString separates with ", " by default, so name and email give [quoted name, quoted
        // email].
        val arrayCode = "[" + fillableFields.joinToString { settings.codeGeneration.quote(it) } + "]"

        // The attribute text uses the name addFqn returns.
        val className = classCode.addFqn(EloquentSpecificAttributes.fillableAttributeFqn)

        classCode.attributesCode.add("#[$className($arrayCode)]")
    }
}
