/*
 * Describes log-entry content as a list of styled pieces (plain, colored, title, spacing, links
 * and collapsible groups) for a renderer to draw; tooltips are optional on the text pieces.
 */
package com.selvotec.plugin.toolwindow.logViewer.data

import java.awt.Color

sealed interface ContentSegment {
    // Plain text (no styling)
    data class PlainText(val text: String, val tooltip: String? = null) : ContentSegment

    // Colored text
    data class ColoredText(val text: String, val color: Color, val tooltip: String? = null) : ContentSegment

    // Title text
    data class TitleText(val text: String, val color: Color? = null, val tooltip: String? = null) : ContentSegment

    // Space
    data class Space(val size: Int) : ContentSegment

    // Hyperlink
    class Hyperlink(
        val text: String,
        val data: ClickableReference?,
        val color: Color,
        val tooltip: String? = null,
        val onClick: (ClickableReference) -> Unit,
    ) : ContentSegment

    /**
     * Holds nested segments shown under one label, so a group can itself contain other groups.
     */
    class CollapsedGroup(
        val label: String,
        val segments: List<ContentSegment>
    ) : ContentSegment
}
