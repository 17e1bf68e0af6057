/*
 * Holds a parameter's name, its type names, its default value text and whether it is passed by
 * reference, and renders them as one signature fragment. It can be built from plain values or from
 * a PHP PSI parameter.
 */
package com.selvotec.plugin.twig.helpers

import com.jetbrains.php.lang.psi.elements.Parameter
import com.selvotec.plugin.common.helpers.getStringTypes
import com.selvotec.plugin.common.helpers.getTypeStringRepresentation
import com.selvotec.plugin.twig.completions.references.wrapIfNotEmpty
import com.lorlalin.plugin_pack.strings.prependIfNotEmpty

data class TypedParameter(
    val name: String,
    val type: List<String>,
    val default: String? = null,
    val byRef: Boolean = false,
) {

    /**
     * Joins four parts in a fixed order: "&" when byRef is set, the name, the type part, then the
     * default part. A null default and a false byRef each add nothing, so only the name is certain
     * to appear.
     */
    override fun toString(): String {
        val default = default?.prependIfNotEmpty(" = ") ?: ""
        val type = type.getTypeStringRepresentation(false).wrapIfNotEmpty(": ", "")
        val reference = if (byRef) "&" else ""
        return reference+name+type+default
    }

    /**
     * Copies the PSI parameter's name, declared types, default value text and pass-by-reference
     * flag, in the order the primary constructor declares them.
     */
    constructor(parameter: Parameter): this(
        parameter.name,
        parameter.declaredType.getStringTypes(),
        parameter.defaultValuePresentation,
        parameter.isPassByRef
    )

}
