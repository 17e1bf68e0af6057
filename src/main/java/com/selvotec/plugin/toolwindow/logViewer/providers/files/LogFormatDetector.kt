/*
 * Returns the first parser, in list order, whose matches accepts the sample, else the standard
 * Laravel parser.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

object LogFormatDetector {
	private val parsers = listOf(
		PhpDebugBacktraceLogParser,
		StandardLaravelLogParser
	)

	fun select(sample: String): LogFormatParser = parsers.firstOrNull { it.matches(sample) }
		?: StandardLaravelLogParser
}
