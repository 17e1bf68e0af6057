/*
 * Appends one PHP field declaration, such as public $count = 0;, to the class code's field list. A
 * null default leaves out the initializer entirely.
 */
package com.selvotec.plugin.helperCodeGeneration.methods

internal class ClassField(
    classCode: ClassCode,
    private val name: String,
    private val modifier: String = "public",
    private val defaultValue: String? = null,
) : ClassCodePart(classCode) {
    override fun addCode() {
        val defaultString = if (defaultValue != null) " = $defaultValue" else ""
        classCode.fields.add(listOf("$modifier \$$name$defaultString;"))
    }
}
