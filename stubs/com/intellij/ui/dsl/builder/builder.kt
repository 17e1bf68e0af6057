// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.layout.ComponentPredicate
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.JToggleButton
import javax.swing.border.EmptyBorder
import kotlin.reflect.KMutableProperty0

/** Builds the rows top to bottom; each row lays its cells out left to right. */
fun panel(init: Panel.() -> Unit): DialogPanel {
    val dialogPanel = DialogPanel(BorderLayout())
    val content = PanelImpl()
    content.init()
    dialogPanel.add(content.component, BorderLayout.NORTH)
    return dialogPanel
}

fun <T : JToggleButton> Cell<T>.bindSelected(prop: KMutableProperty0<Boolean>): Cell<T> {
    component.isSelected = prop.get()
    // Writes the property on every toggle; the platform writes it only when the dialog panel's
    // apply runs, and reads it again on reset.
    component.addItemListener { prop.set(component.isSelected) }
    return this
}

val Cell<JToggleButton>.selected: ComponentPredicate
    get() = object : ComponentPredicate() {
        override fun invoke(): Boolean = component.isSelected

        override fun addListener(listener: (Boolean) -> Unit) {
            component.addItemListener { listener(component.isSelected) }
        }
    }

private class PanelImpl : Panel {
    val component = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

    override fun row(label: String?, init: Row.() -> Unit): Row {
        val row = RowImpl()
        if (label != null) row.label(label)
        row.init()
        component.add(row.component)
        return row
    }

    override fun indent(init: Panel.() -> Unit) {
        val nested = PanelImpl()
        nested.init()
        nested.component.border = EmptyBorder(0, 20, 0, 0)
        component.add(nested.component)
    }

    override fun separator(): Row {
        val row = RowImpl()
        row.cell(JSeparator())
        component.add(row.component)
        return row
    }

    override fun collapsibleGroup(title: String, indent: Boolean, init: Panel.() -> Unit): CollapsibleRow {
        val nested = PanelImpl()
        nested.init()
        if (indent) nested.component.border = EmptyBorder(0, 20, 0, 0)
        val row = CollapsibleRowImpl(nested.component)
        // The title is a plain label that does not toggle the group; in the platform, clicking the
        // title expands or collapses it.
        row.label(title)
        component.add(row.component)
        component.add(nested.component)
        return row
    }
}

private open class RowImpl : Row {
    val component = JPanel(FlowLayout(FlowLayout.LEFT))

    override fun <T : JComponent> cell(component: T): Cell<T> {
        this.component.add(component)
        return CellImpl(component)
    }

    override fun label(text: String): Cell<JLabel> = cell(JLabel(text))

    override fun text(text: String): Cell<JEditorPane> =
        cell(JEditorPane("text/html", text).apply { isEditable = false; isOpaque = false })

    override fun checkBox(text: String): Cell<JBCheckBox> = cell(JBCheckBox(text))

    /**
     * Layout, gap and alignment calls have no effect here, unlike the platform, which changes
     * spacing and placement.
     */
    override fun layout(layout: RowLayout): Row = this

    override fun topGap(topGap: TopGap): Row = this

    override fun bottomGap(bottomGap: BottomGap): Row = this
}

private class CollapsibleRowImpl(private val content: JComponent) : RowImpl(), CollapsibleRow {
    override var expanded: Boolean
        get() = content.isVisible
        set(value) {
            content.isVisible = value
        }
}

private class CellImpl<T : JComponent>(override val component: T) : Cell<T> {
    override fun align(align: Align): Cell<T> = this

    override fun enabledIf(predicate: ComponentPredicate): Cell<T> {
        component.isEnabled = predicate()
        predicate.addListener { component.isEnabled = it }
        return this
    }
}
