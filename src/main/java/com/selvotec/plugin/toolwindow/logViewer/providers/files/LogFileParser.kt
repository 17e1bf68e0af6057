/*
 * Chooses a format parser from a sample of a file's beginning, or from given text, and delegates
 * event parsing to it.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.openapi.vfs.VirtualFile
import kotlinx.datetime.TimeZone

object LogFileParser {

	private const val SAMPLE_LINE_LIMIT = 200

	private const val SAMPLE_CHAR_LIMIT = 32768

	fun getEvents(file: VirtualFile, maxEvents: Int, appTimeZone: TimeZone = TimeZone.UTC): List<LogFileEvent> {
		val parser = LogFormatDetector.select(readSample(file))
		return parser.getEvents(file, maxEvents, appTimeZone)
	}

	fun getEvents(text: String, appTimeZone: TimeZone = TimeZone.UTC): List<LogFileEvent> {
		val parser = LogFormatDetector.select(text)
		return parser.getEvents(text, appTimeZone)
	}

	/**
	 * Reading stops after 200 lines or once the buffer reaches 32768 characters, whichever comes
	 * first. The last line may push past the character limit. Lines are rejoined with a newline,
	 * and useLines closes the reader.
	 */
	private fun readSample(file: VirtualFile): String {
		return file.inputStream.bufferedReader().useLines { lines ->
			val buffer = StringBuilder()
			var linesRead = 0

			for (line in lines) {
				buffer.append(line).append('\n')
				linesRead++
				if (linesRead >= SAMPLE_LINE_LIMIT || buffer.length >= SAMPLE_CHAR_LIMIT) break
			}

			buffer.toString()
		}
	}
}
