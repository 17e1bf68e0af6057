package com.selvotec.plugin.toolwindow.logViewer.ui.handlers

import com.selvotec.plugin.toolwindow.logViewer.ui.SegmentsPane
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter
import javax.swing.JTextPane
import javax.swing.ToolTipManager
import javax.swing.text.Element

/**
 * Manages tooltip display for segments in the text pane.
 */
class TooltipHandler private constructor(private val pane: JTextPane) : MouseMotionAdapter() {

    companion object {
        const val TOOLTIP_KEY = "segment_tooltip"
        private const val HANDLER_INSTALLED_KEY = "TooltipHandler.installed"

        /**
         * Install the tooltip handler on a text pane.
         * Safe to call multiple times - will only install once.
         */
        fun install(pane: SegmentsPane) {
            if (pane.getClientProperty(HANDLER_INSTALLED_KEY) == true) {
                return
            }

            // The flag is set before registering, so a second call returns early and the pane is
            // not registered again.
            pane.putClientProperty(HANDLER_INSTALLED_KEY, true)

            val handler = TooltipHandler(pane)
            // The handler is not added as a mouse listener; it is only stored on the pane, and
            // ToolTipManager registration makes Swing ask the pane for tooltip text.
            pane.tooltipHandler = handler
            ToolTipManager.sharedInstance().registerComponent(pane)
        }
    }

    /**
     * Get the tooltip text at the mouse position, if any.
     */
    fun getToolTipText(e: MouseEvent): String? {
        val doc = pane.viewToModel2D(e.point)
        if (doc < 0) return null

        val styledDoc = pane.styledDocument
        val element = styledDoc.getCharacterElement(doc) ?: return null

        // Try current element and its parent chain
        var currentElement: Element? = element
        while (currentElement != null) {
            // A value under TOOLTIP_KEY that is not a String is skipped, and the search goes on to
            // the parent.
            val tooltip = currentElement.attributes.getAttribute(TOOLTIP_KEY) as? String
            if (tooltip != null) {
                return tooltip
            }
            currentElement = currentElement.parentElement
        }

        return null
    }
}
