/*
 * Holds a list of type names for one value and renders them as a PhpDoc union, a Blade props
 * string, a declared type hint and the list of types to import. The first entry is the main type
 * used by isPrimitive. Type hints follow three LaravelCodeGeneration switches: class property
 * types, primitive parameter types and union types.
 */
package com.selvotec.plugin.generation.helpers

import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.isMixed
import com.selvotec.plugin.common.isPrimitive
import com.selvotec.plugin.generation.LaravelCodeGeneration

class VariableType(private val allTypes: List<String> = listOf()) {
    constructor(type: String) : this(listOf(type))

    private val mainType: String get() = allTypes.firstOrNull() ?: ""

    val isEmpty: Boolean get() = allTypes.isEmpty()

    val isPrimitive: Boolean get() = isPrimitive(mainType)

    /**
     * A PhpDoc is needed for unions and typed arrays, e.g. ["\Foo[]"] needs one while ["\Foo"]
     * does not.
     */
    fun needsPhpDoc(): Boolean = allTypes.size > 1 || allTypes.any { it.endsWith("[]") }
    fun getPhpDocString(): String = allTypes.map { getTypeString(it) }.filter { it.isNotEmpty() }.joinToString("|")
    fun getBladePropsString(): String = allTypes.joinToString("|")

    fun getFieldTypeString(codeGeneration: LaravelCodeGeneration): String {
        if (!codeGeneration.generateClassPropertyTypes()) return ""
        return getTypeHintString(codeGeneration)
    }

    fun getTypeHintString(codeGeneration: LaravelCodeGeneration): String {
        val types = allTypes.map { getTypeString(it, codeGeneration.generatePrimitiveParameterTypes()) }
            .filter { it.isNotEmpty() }

        if (types.isEmpty()) return ""
        // With union types off, a union yields no hint at all rather than a narrowed one.
        if (types.size > 1 && !codeGeneration.useUnionTypes()) return ""

        return types.joinToString("|", transform = ::processTypeHint)
    }

    fun getTypesForUsages(): List<String> {
        return allTypes
            .filter { it.startsWith("\\") && !isPrimitive(it) && !it.isMixed }
            .map { it.removeSuffix("[]") }
    }

    private fun processTypeHint(type: String): String {
        // Typed arrays such as Foo[] cannot be hinted natively, so they collapse to array.
        if (type.endsWith("[]")) return "array"

        return type
    }

    private fun getTypeString(type: String, allowPrimitives: Boolean = true): String {
        if (type.isEmpty()) return ""

        if (isPrimitive(type)) {
            // Primitives lose their first character, and when disallowed they drop out, which can
            // leave the hint empty.
            return if (allowPrimitives)
                type.substring(1)
            else
                ""
        }

        if (type.isMixed) return ""

        return type.getClassNameFromFqn()
    }
}
