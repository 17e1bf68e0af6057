/*
 * Adds one free-form PHPDoc tag, written as @name value, to the class PHPDoc lines.
 */
package com.selvotec.plugin.helperCodeGeneration.methods

internal class ClassPhpDocTag(
    classCode: ClassCode,
    private val name: String,
    private val value: String,
) : ClassCodePart(classCode) {
    override fun addCode() {
        classCode.phpDocCode.add("@$name $value")
    }
}
