/*
 * Emits the same cast entries as ClassCastsField, but as a protected casts() method that returns
 * the array. The method is added to classCode.methods instead of fields.
 */
package com.selvotec.plugin.generation.newModel.fields

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.lorlalin.plugin_pack.linkedListOf

class ClassCastsMethod(
    classCode: ClassCode,
    private val settings: LaravelIdeaSettings,
    private val casts: Map<String, String>,
) : ClassCodePart(classCode) {
    override fun addCode() {
        // An empty map yields no method.
        if (casts.isEmpty())
            return

        val method = linkedListOf<String>()

        if (settings.codeGeneration.addPhpDocs) {
            method.addAll(getPhpDocTag("Get the attributes that should be cast.", "@return array"))
        }

        // The array return type text comes from the settings and is appended right after the
        // parentheses.
        val returnTypeHint = settings.codeGeneration.getReturnString("array")

        method.add("protected function casts()$returnTypeHint")
        method.add("{")
        method.add("return [")
        // Every entry, including the last, ends with a comma; lines carry no indentation of their
        // own.
        casts.forEach {
            method.add("${settings.codeGeneration.quote(it.key)} => ${settings.codeGeneration.quote(it.value)},")
        }
        method.add("];")
        method.add("}")
        // Stored under methods rather than fields, so it is grouped with the class's methods.
        classCode.methods.add(method)
    }
}
