/*
 * Adds one caller-supplied line as a field, verbatim, with no quoting, PHPDoc or checks, so
 * fieldText must already be valid PHP.
 */
package com.selvotec.plugin.generation.newModel.fields

import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart

class ClassCustomField(
    classCode: ClassCode,
    private val fieldText: String,
) : ClassCodePart(classCode) {
    override fun addCode() {
        classCode.fields.add(
            listOf(fieldText)
        )
    }
}
