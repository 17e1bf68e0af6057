// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.dsl.builder

interface Panel {
    fun row(label: String? = null, init: Row.() -> Unit): Row

    fun indent(init: Panel.() -> Unit)

    fun separator(): Row

    fun collapsibleGroup(title: String, indent: Boolean = true, init: Panel.() -> Unit): CollapsibleRow
}
