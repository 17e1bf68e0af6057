/*
 * Builds the PHP source lines of one method and appends them as a single entry to the owning
 * class's method list, only when the class allows that name, then reports the name back to the
 * class. Settings and a constructor rule decide the return-type suffix.
 */
package com.selvotec.plugin.helperCodeGeneration.methods

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.prependIfNotEmpty

class MethodCode(
    classCode: ClassCode,
    private val settings: LaravelIdeaSettings,
    private val name: String,
    private val returnTypes: List<String> = emptyList(),
    private val modifiers: String = "public",
    private val parametersString: String = "",
    private val body: List<String> = emptyList(),
    private val phpDocs: List<String> = emptyList(),
) : ClassCodePart(classCode) {
    override fun addCode()  {
        if (!classCode.canAddMethod(name)) return
        classCode.methods.add(
            phpDocs + listOf(
                "$modifiers function $name($parametersString)${getReturnString()}",
                "{",
                *body.toTypedArray(),
                "}",
            )
        )
        // Called only after the lines are stored, so the class learns of the method once it
        // exists.
        classCode.methodAdded(name)
    }

    private fun getReturnString(): String {
        if (name == "__construct") return ""
        if (!settings.codeGeneration.generateReturnTypes()) return ""
        // When return types are generated, an empty type list is written as void.
        return if (returnTypes.isEmpty()) {
            ": void "
        } else {
            getTypesString(returnTypes).prependIfNotEmpty(": ")
        }
    }
}
