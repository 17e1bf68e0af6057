/*
 * Adds an argument-free PHP attribute for any given fully qualified name; addFqn returns the name
 * to write, and it is emitted as #[Name] among the class attributes.
 */
package com.selvotec.plugin.generation.newModel.fields

import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart

class ClassCustomEmptyAttribute(
    classCode: ClassCode,
    private val attributeFqn: String,
) : ClassCodePart(classCode) {
    override fun addCode() {
        val className = classCode.addFqn(attributeFqn)

        classCode.attributesCode.add("#[$className]")
    }
}
