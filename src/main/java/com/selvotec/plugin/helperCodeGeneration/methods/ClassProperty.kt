/*
 * Adds one @property or @property-read line to the class PHPDoc. Nothing is added when
 * classCode.canAddProperty rejects the name. The line is the tag, an optional union of types,
 * $name, and an optional description. For example, readOnly with no types, name count and text
 * Total gives "@property-read $count Total".
 */
package com.selvotec.plugin.helperCodeGeneration.methods

import com.lorlalin.plugin_pack.strings.prependIfNotEmpty

internal class ClassProperty(
    classCode: ClassCode,
    private val name: String,
    private val types: List<String> = listOf(),
    private val readOnly: Boolean = false,
    private val text: String = "",
) : ClassCodePart(classCode) {
    override fun addCode() {
        if (!classCode.canAddProperty(name)) {
            return
        }

        classCode.phpDocCode.add("${getPropertyString()} ${getTypeString()}\$$name${prependIfNotEmpty(sanitizePhpDocText(text), " ")}")
    }

    private fun getPropertyString(): String {
        return if (readOnly) {
            "@property-read"
        } else {
            "@property"
        }
    }

    /**
     * Each type passes through classCode.addFqn, so the output uses whatever name that call
     * returns. The trailing space keeps the types apart from $name.
     */
    private fun getTypeString(): String {
        return if (types.isEmpty()) {
            ""
        } else {
            "${types.joinToString("|") { classCode.addFqn(it) }} "
        }
    }

    private fun sanitizePhpDocText(input: String): String {
        if (input.isEmpty()) {
            return input
        }

        return input
            .replace("*/", "* /")
            .replace("\r", "")
            .replace("\n", " ")
    }

}
