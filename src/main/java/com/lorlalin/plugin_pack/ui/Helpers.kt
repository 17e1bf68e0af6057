/*
 * Helpers for building Swing panels. A GroupLayout is installed on a panel, and its groups get
 * components through extension methods that pin minimum, preferred and maximum sizes. Row and
 * column panels are built with BoxLayout.
 */
package com.lorlalin.plugin_pack.ui

import java.awt.Component
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.GroupLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Installs the layout on the receiver and returns it for building groups; gaps between components
 * are always automatic.
 */
fun JPanel.createGroupLayout(mainPanel: Boolean = true): GroupLayout {
    val panel = this
    return GroupLayout(panel)
        .also {
            it.autoCreateGaps = true
            it.autoCreateContainerGaps = mainPanel // create container gaps (gaps to top, bottom, left, and right)
            // outer container gaps are needed if panel is a main panel of some form
            panel.layout = it
        }
}

/**
 * Minimum and maximum are both the preferred size, so the component keeps its preferred size in
 * this parallel group.
 */
fun GroupLayout.ParallelGroup.addComponentShrink(component: JComponent): GroupLayout.ParallelGroup {
    return this.addComponent(component, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
}

/**
 * Same fixed-at-preferred sizing as above, for a sequential group.
 */
fun GroupLayout.SequentialGroup.addComponentShrink(component: JComponent): GroupLayout.SequentialGroup {
    return this.addComponent(component, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
}

/**
 * The minimum is the component's own minimum and the maximum is its preferred size, so it can
 * shrink but never grows past its preferred size.
 */
fun GroupLayout.ParallelGroup.addComponentNotResize(component: JComponent): GroupLayout.ParallelGroup {
    return this.addComponent(component, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
}

/**
 * It never goes below its preferred size and may grow up to the component's own maximum.
 */
fun GroupLayout.SequentialGroup.addComponentWide(component: JComponent): GroupLayout.SequentialGroup {
    return this.addComponent(component, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE)
}

/**
 * The vararg and list overloads all delegate to createPanel, differing only in axis.
 */
fun createHorizontalPanel(vararg components: Component, addSpace: Boolean = true): JPanel {
    return createPanel(components.toList(), BoxLayout.X_AXIS, addSpace)
}

fun createHorizontalPanel(components: List<Component>, addSpace: Boolean = true): JPanel {
    return createPanel(components, BoxLayout.X_AXIS, addSpace)
}

fun createVerticalPanel(vararg components: Component, addSpace: Boolean = true): JPanel {
    return createPanel(components.toList(), BoxLayout.Y_AXIS, addSpace)
}

fun createVerticalPanel(components: List<Component>, addSpace: Boolean = true): JPanel {
    return createPanel(components, BoxLayout.Y_AXIS, addSpace)
}

/**
 * Builds a transparent, borderless BoxLayout panel. The spacer is 5 wide and 0 tall on either
 * axis.
 */
private fun createPanel(components: List<Component>, axis: Int, addSpace: Boolean): JPanel {
    val panel = JPanel()
    panel.border = BorderFactory.createEmptyBorder()
    panel.layout = BoxLayout(panel, axis)
    panel.isOpaque = false
    // The early return is needed because last() would throw on an empty list.
    if (components.isEmpty()) return panel
    components.dropLast(1)
        .forEach {
            panel.add(it)
            if (addSpace) {
                panel.add(Box.createRigidArea(Dimension(5, 0)))
            }
        }
    panel.add(components.last())
    return panel
}
