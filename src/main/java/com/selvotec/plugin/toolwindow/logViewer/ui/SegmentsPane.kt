/*
 * Renders a list of content segments into one read-only, transparent styled document, appending
 * each in order at the document's end. Each segment type maps to character attributes. Hyperlink
 * segments are stored in their attributes so HyperlinkMouseHandler can find them, and tooltip text
 * is kept under TooltipHandler's key for the tooltipHandler to read.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.ui.handlers.HyperlinkMouseHandler
import com.selvotec.plugin.toolwindow.logViewer.ui.handlers.TooltipHandler
import java.awt.Color
import java.awt.event.MouseEvent
import javax.swing.JTextPane
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants

/** Read-only text pane showing the content segments of one event section, with clickable links and tooltips. */
class SegmentsPane(segments: List<ContentSegment>) : JTextPane() {
    /**
     * While null, getToolTipText returns null and no tooltip appears.
     */
    var tooltipHandler: TooltipHandler? = null

    init {
        isEditable = false
        isOpaque = false
        font = LogViewerTheme.EventCard.Detail.font
        // Segments are appended before the handlers are installed.
        segments.forEach { append(it) }
        HyperlinkMouseHandler.install(this)
        TooltipHandler.install(this)
    }

    override fun getToolTipText(event: MouseEvent): String? = tooltipHandler?.getToolTipText(event)

    private fun append(segment: ContentSegment) {
        when (segment) {
            is ContentSegment.PlainText -> insert(segment.text, attributes(tooltip = segment.tooltip))
            is ContentSegment.ColoredText -> insert(segment.text, attributes(segment.color, tooltip = segment.tooltip))
            is ContentSegment.TitleText -> insert(segment.text, attributes(segment.color, bold = true, tooltip = segment.tooltip).also {
                StyleConstants.setFontSize(it, LogViewerTheme.EventCard.Detail.titleFont.size)
            })
            is ContentSegment.Space -> insert("\n", SimpleAttributeSet().also { StyleConstants.setFontSize(it, segment.size) })
            is ContentSegment.Hyperlink -> insert(segment.text, attributes(segment.color, tooltip = segment.tooltip).also {
                StyleConstants.setUnderline(it, true)
                // Stores the segment itself under the hyperlink key, so a click can be traced back
                // to it.
                it.addAttribute(HyperlinkMouseHandler.HYPERLINK_ATTRIBUTE_KEY, segment)
            })
            is ContentSegment.CollapsedGroup -> {
                insert("${segment.label}\n", attributes(bold = true))
                segment.segments.forEach { append(it) }
            }
        }
    }

    /**
     * Only the attributes passed in are set; with no arguments the set is empty and the text takes
     * the pane defaults.
     */
    private fun attributes(color: Color? = null, bold: Boolean = false, tooltip: String? = null) = SimpleAttributeSet().also {
        if (color != null) StyleConstants.setForeground(it, color)
        if (bold) StyleConstants.setBold(it, true)
        if (tooltip != null) it.addAttribute(TooltipHandler.TOOLTIP_KEY, tooltip)
    }

    private fun insert(text: String, attributes: SimpleAttributeSet) {
        // Always inserts at the current length, which keeps the segments in order.
        styledDocument.insertString(styledDocument.length, text, attributes)
    }
}
