package com.selvotec.plugin.generation.actions

import com.intellij.ui.ColoredListCellRenderer
import javax.swing.JList

// Shows each entry of a choose-by-name popup (an action, a command, a table) by its name
class LaravelActionCellRenderer : ColoredListCellRenderer<Any>() {
    override fun customizeCellRenderer(list: JList<out Any>, value: Any?, index: Int, selected: Boolean, hasFocus: Boolean) {
        append(value?.toString() ?: "")
    }
}
