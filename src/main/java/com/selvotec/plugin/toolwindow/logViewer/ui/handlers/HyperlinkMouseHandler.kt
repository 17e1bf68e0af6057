package com.selvotec.plugin.toolwindow.logViewer.ui.handlers

import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JTextPane
import javax.swing.text.Element

/**
 * Mouse handler for hyperlink segments.
 * Handles both click events and cursor changes.
 */
class HyperlinkMouseHandler private constructor(
    private val textPane: JTextPane
) : MouseAdapter() {

    companion object {
        /** Attribute key for hyperlink segments */
        const val HYPERLINK_ATTRIBUTE_KEY = "hyperlink_segment"

        /** Client property key to track if handler is installed */
        private const val CLIENT_PROPERTY_KEY = "HyperlinkMouseHandler.installed"

        /**
         * Install the hyperlink mouse handler on a text pane.
         * Safe to call multiple times - will only install once.
         */
        fun install(textPane: JTextPane) {
            // The client property marks the pane, so a second install returns here and adds no
            // duplicate listeners that would fire onClick twice per click.
            if (textPane.getClientProperty(CLIENT_PROPERTY_KEY) == true) {
                return
            }

            val handler = HyperlinkMouseHandler(textPane)
            // Clicks arrive only through the mouse listener and mouseMoved only through the motion
            // listener, so both registrations are needed.
            textPane.addMouseListener(handler)
            textPane.addMouseMotionListener(handler)
            textPane.putClientProperty(CLIENT_PROPERTY_KEY, true)
        }
    }

    /**
     * Get the hyperlink at the given mouse position, if any.
     */
    private fun getHyperlinkAt(e: MouseEvent): ContentSegment.Hyperlink? {
        // viewToModel2D returns -1 when the point maps to no document position.
        val doc = textPane.viewToModel2D(e.point)
        if (doc < 0) return null

        val styledDoc = textPane.styledDocument
        val element = styledDoc.getCharacterElement(doc) ?: return null

        // Try current element and its parent chain
        var currentElement: Element? = element
        // Walks up from the character element, so a hyperlink attribute set on an enclosing
        // element also counts.
        while (currentElement != null) {
            val hyperlink = currentElement.attributes.getAttribute(HYPERLINK_ATTRIBUTE_KEY) as? ContentSegment.Hyperlink
            if (hyperlink != null) {
                return hyperlink
            }
            currentElement = currentElement.parentElement
        }

        return null
    }

    override fun mouseClicked(e: MouseEvent) {
        val hyperlink = getHyperlinkAt(e) ?: return
        // A hyperlink with null data still gets the hand cursor in mouseMoved but does nothing
        // when clicked.
        if (hyperlink.data != null) {
            hyperlink.onClick(hyperlink.data)
        }
    }

    override fun mouseMoved(e: MouseEvent) {
        val hyperlink = getHyperlinkAt(e)
        textPane.cursor = if (hyperlink != null) {
            Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        } else {
            Cursor.getDefaultCursor()
        }
    }
}
