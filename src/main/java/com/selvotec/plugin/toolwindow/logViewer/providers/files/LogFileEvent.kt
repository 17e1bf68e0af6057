/*
 * Holds one parsed log entry: its date, level, sections, optional source position and environment.
 * It derives the raw text and a fallback message.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.ClickableReference
import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import com.lorlalin.plugin_pack.strings.cutFromCenter
import kotlin.time.Instant

class LogFileEvent(
	message: String,
	override val date: Instant,
	private val text: String,
	override val level: LogIssueEvent.Severity = LogIssueEvent.Severity.ERROR,
	override val sections: List<EventSection> = emptyList(),
	private val sourceFile: String? = null,
	private val sourceLine: Int? = null,
	val environment: String? = null,
) : LogIssueEvent {
	override val rawText: String
		get() = "$date ${message}\n\n$text"

	/**
	 * A reference is built only when both file and line are present.
	 */
	override val sourceLocation: ClickableReference?
		get() = if (sourceFile != null && sourceLine != null) {
			ClickableReference.FileLineRef(sourceFile, sourceLine)
		} else {
			null
		}

	/**
	 * A blank message falls back to the first line of text, passed through cutFromCenter(100).
	 */
	override val message: String = message
		get() = field.ifBlank {
			text.lines().first().cutFromCenter(100)
		}
}
