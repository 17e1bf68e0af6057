// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.dsl.builder

import com.intellij.ui.components.JBCheckBox
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel

interface Row {
    fun <T : JComponent> cell(component: T): Cell<T>

    fun label(text: String): Cell<JLabel>

    fun text(text: String): Cell<JEditorPane>

    fun checkBox(text: String): Cell<JBCheckBox>

    fun layout(layout: RowLayout): Row

    fun topGap(topGap: TopGap): Row

    fun bottomGap(bottomGap: BottomGap): Row
}

interface CollapsibleRow : Row {
    var expanded: Boolean
}
