package com.selvotec.plugin.twig.completions.references

import com.lorlalin.plugin_pack.strings.prependIfNotEmpty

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
        return "$refHint$name$typeHint$defaultText"
    }
}
