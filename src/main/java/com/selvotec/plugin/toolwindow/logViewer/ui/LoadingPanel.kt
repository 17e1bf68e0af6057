/*
 * Shows a spinner above a text label, both centred horizontally and vertically, as a placeholder
 * while content loads.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.util.ui.AsyncProcessIcon
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JPanel

class LoadingPanel(iconName: String, text: String = "Loading...") : JPanel(BorderLayout()) {
    init {
        val center = JPanel()
        center.layout = BoxLayout(center, BoxLayout.Y_AXIS)

        // Centre X alignment on both children makes the vertical BoxLayout centre them
        // horizontally.
        val spinner = AsyncProcessIcon(iconName).apply {
            alignmentX = Component.CENTER_ALIGNMENT
        }
        val label = JLabel(text).apply {
            alignmentX = Component.CENTER_ALIGNMENT
        }
        // Glue above and below shares the spare height equally, keeping the spinner and label,
        // separated by a 6px scaled strut, in the middle.
        center.add(Box.createVerticalGlue())
        center.add(spinner)
        center.add(Box.createVerticalStrut(JBUI.scale(6)))
        center.add(label)
        center.add(Box.createVerticalGlue())
        add(center, BorderLayout.CENTER)
    }
}
