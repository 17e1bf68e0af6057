/*
 * Builds lookup hints from PHP function definitions, turning each parameter into a ParameterHint
 * whose text reads like a signature entry. getLookupHintFromDefinition combines the parameter
 * hints, the converted return type and an icon, and passes the filter flag on as the rule for
 * dropping the first parameter.
 */
package com.selvotec.plugin.twig.completions.references

import com.jetbrains.php.lang.psi.elements.Function
import com.lorlalin.plugin_pack.strings.prependIfNotEmpty
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.getTypeStringRepresentation
import com.selvotec.plugin.common.helpers.getParameterTypes
import com.selvotec.plugin.twig.helpers.LookupHint
import icons.LaravelIcons

data class ParameterHint(
    private val name: String,
    private val type: String,
    private val default: String,
    private val isRef: Boolean
) {
    override fun toString(): String {
        val defaultText = default.prependIfNotEmpty(" = ")
        val typeHint = type.prependIfNotEmpty(": ")
        val refHint = if (isRef) "&" else ""
        // The ref marker, name, type part and default part are joined in that order with no added
        // spacing.
        return "$refHint$name$typeHint$defaultText"
    }
}

fun getParameterHints(methodDef: Function, skipFirst: Boolean = false): List<ParameterHint> {
    // With skipFirst set, only index 0 is dropped; a missing type or default becomes an empty
    // string.
    return methodDef.parameters.filterIndexed { index, _ -> !(skipFirst && index == 0) }.map { param ->
        ParameterHint(
            param.name,
            param.getParameterTypes()?.getTypeStringRepresentation(false) ?: "",
            param.defaultValue?.text ?: "",
            param.isPassByRef
        )
    }.toList()
}

fun getLookupHintFromDefinition(name: String, def: Function, isFilter: Boolean): LookupHint {
    return LookupHint(
        name,
        getParameterHints(def, isFilter),
        def.type.getConvertedTypes(def.project).getTypeStringRepresentation(),
        LaravelIcons.laravel,
        isFilter
    )
}

/**
 * Returns the receiver unchanged when it is empty, so no lone prefix or suffix appears; for
 * example "a" with "(" and ")" gives "(a)".
 */
fun String.wrapIfNotEmpty(prefix: String, suffix: String): String {
    if (this.isNotEmpty()) {
        return "$prefix$this$suffix"
    }
    return this
}
