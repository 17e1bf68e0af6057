package com.selvotec.plugin.toolwindow.logViewer

import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment

/** The text that the log viewer shows for these segments; a collapsed group as `[label: contents]`. */
fun List<ContentSegment>.shownText(): String = joinToString("") {
	// Space segments add nothing. A group's contents are rendered by the same rules, recursively.
	when (it) {
		is ContentSegment.PlainText -> it.text
		is ContentSegment.ColoredText -> it.text
		is ContentSegment.TitleText -> it.text
		is ContentSegment.Hyperlink -> it.text
		is ContentSegment.CollapsedGroup -> "[${it.label}: ${it.segments.shownText()}]"
		is ContentSegment.Space -> ""
	}
}
