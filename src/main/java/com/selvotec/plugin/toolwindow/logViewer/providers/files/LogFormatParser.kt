/*
 * Contract for one log format: matches tests a text sample, and getEvents parses a file under an
 * event cap, or parses given text.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.openapi.vfs.VirtualFile
import kotlinx.datetime.TimeZone

interface LogFormatParser {
	fun matches(sample: String): Boolean

	fun getEvents(file: VirtualFile, maxEvents: Int, appTimeZone: TimeZone): List<LogFileEvent>

	fun getEvents(text: String, appTimeZone: TimeZone): List<LogFileEvent>
}
