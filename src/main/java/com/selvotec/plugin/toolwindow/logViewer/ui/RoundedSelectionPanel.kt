/*
 * Paints a rounded selection fill behind the panel's children while selected is true, inset by
 * outerInsets, with colour and corner radius taken from the log viewer theme.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.LayoutManager
import java.awt.RenderingHints
import javax.swing.JPanel

/** List cell panel that paints a rounded selection background, leaving [outerInsets] around it unpainted. */
open class RoundedSelectionPanel(layout: LayoutManager, private val outerInsets: Insets) : JPanel(layout) {
    var selected: Boolean = false
        set(value) {
            field = value
            repaint()
        }

    override fun paintComponent(g: Graphics) {
        if (selected) {
            // Draws on a copy of the Graphics so antialiasing and colour do not leak into the
            // normal painting below; the finally block disposes the copy.
            val g2 = g.create() as Graphics2D
            try {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
                g2.color = LogViewerTheme.IssueList.selectionBackground
                val arc = LogViewerTheme.IssueList.selectionBorderRadius
                // A width of 300 with left and right insets of 4 gives a 292-pixel-wide rectangle,
                // and the same arc sets both corner width and height.
                g2.fillRoundRect(
                    outerInsets.left,
                    outerInsets.top,
                    width - outerInsets.left - outerInsets.right,
                    height - outerInsets.top - outerInsets.bottom,
                    arc,
                    arc,
                )
            } finally {
                g2.dispose()
            }
        }
        super.paintComponent(g)
    }
}
