/*
 * Produces a section heading: a Space(8) segment followed by the text as a TitleText segment. The
 * settings argument is not consulted.
 */
package com.selvotec.plugin.toolwindow.logViewer.data.sections

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.data.EventSection

class TitleTextSection(private val text: String): EventSection {
    override val type: EventSection.Type = EventSection.Type.TEXT

    override fun getContentSegments(settings: LaravelIdeaSettings): List<ContentSegment> {
        return listOf(
            ContentSegment.Space(8),
            ContentSegment.TitleText(text),
        )
    }
}
