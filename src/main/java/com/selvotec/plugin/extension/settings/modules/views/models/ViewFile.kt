/*
 * Names one view with an optional namespace; toString gives namespace::name, or the bare name when
 * the namespace is empty.
 */
package com.selvotec.plugin.extension.settings.modules.views.models

data class ViewFile(val name: String, val namespace: String = "") {
    fun cloneWithNewName(newName: String): ViewFile {
        return ViewFile(newName, namespace)
    }

    override fun toString(): String {
        return if (namespace.isNotEmpty()) "$namespace::$name" else name
    }
}
