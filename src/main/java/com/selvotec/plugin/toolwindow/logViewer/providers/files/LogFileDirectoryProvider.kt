/*
 * Turns the .log files of a configured project directory into clustered log issues. The
 * directory's .log files are taken newest first and parsed under one event cap shared across all
 * files. The environments seen are recorded, and events are filtered by the selected environments.
 * The rest are grouped into issues sorted by priority. Settings live in project-level log viewer
 * state, and clearing it or accepting the configure dialog notifies listeners of the change.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.runReadAction
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.telemetry.LaravelIdeaTelemetry
import com.selvotec.plugin.toolwindow.logViewer.clustering.Clusterer
import com.selvotec.plugin.toolwindow.logViewer.data.LogEventsProvider
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.settings.LogFileDirectorySettingsState
import com.selvotec.plugin.toolwindow.logViewer.settings.LogViewerSettings
import kotlinx.datetime.TimeZone
import javax.swing.Icon

class LogFileDirectoryProvider(
	private val settings: LaravelIdeaSettings
) : LogEventsProvider() {
	/**
	 * The same state object is handed to the configuration dialog in configure.
	 */
	private val configuration: LogFileDirectorySettingsState = LogViewerSettings.getInstance(settings.project).state.logFiles
	/**
	 * Written on each issues read and returned by environments. Volatile makes the latest list
	 * visible across threads.
	 */
	@Volatile
	private var knownEnvironments: List<String> = emptyList()

	override val name: String
		get() = NAME

	override fun supports(feature: LogEventFeature): Boolean = when (feature) {
		LogEventFeature.GO_TO_SOURCE -> true
		else -> super.supports(feature)
	}

	override val icon: Icon
		get() = AllIcons.General.ProjectStructure

	override val tooltip: String
		get() = "Log files from project directories"

	override val isConfigured: Boolean
		get() = configuration.configured

	override fun clearConfiguration() {
		configuration.clear()
		notifyConfigurationChanged()
	}

	override val issues: List<LogIssue> get() {
		// Returns no issues when the configured path does not resolve or is not a directory.
		val logsDirectory = settings.getProjectFile(configuration.logsDirectory) ?: return emptyList()

		if (!logsDirectory.isDirectory) return emptyList()

		// Only direct children are scanned. They are ordered by modification timestamp, newest
		// first, and capped at maxFilesToParse.
		val files = logsDirectory.children
			.filter { it.extension == "log" }
			.sortedByDescending { it.timeStamp }
			.take(configuration.maxFilesToParse)
		// Resolved once, inside a read action, and reused for every file.
		val appTimeZone = runReadAction { resolveAppTimeZone() }
		var loadedEvents = 0
		// Each file gets only the remaining budget. For example, if the first file yields 700
		// events, the next may return at most 300. Once 1000 are loaded, later files are skipped,
		// and the final take trims any overshoot.
		val events = files.flatMap {
			checkProcessCancelled()

			if (loadedEvents >= MAX_PARSED_EVENTS) return@flatMap emptyList<LogFileEvent>()

			val remainingEvents = MAX_PARSED_EVENTS - loadedEvents
			val fileEvents = LogFileParser.getEvents(it, remainingEvents, appTimeZone).sortedByDescending { it.date }
			loadedEvents += fileEvents.size
			fileEvents
		}.take(MAX_PARSED_EVENTS)
		if (events.isNotEmpty()) {
			LaravelIdeaTelemetry.logFileOpened()
		}
		// Collected before filtering, so the list offers every environment found, not only the
		// selected ones.
		knownEnvironments = events.mapNotNull { it.environment }.distinct().sorted()
		// An empty selection means no filter.
		val visibleEvents = if (selectedEnvironments.isEmpty()) events else events.filter { it.environment in selectedEnvironments }

		// Each cluster becomes an issue titled with its first event's message. An empty cluster
		// maps to null.
		return Clusterer(similarityThreshold = 0.5).groupIntoIssues(visibleEvents) { issueEvents ->
			if (issueEvents.isEmpty()) null else SemanticLogIssue(issueEvents.first().message, issueEvents)
		}.sortedByDescending { it.priority }
	}

	override val environments: List<String> get() = knownEnvironments

	private fun resolveAppTimeZone(): TimeZone {
		// A missing app.timezone setting or an unknown zone id both fall back to UTC.
		val appTimezone = settings.config.getConfigValue("app.timezone")?.value
			?: return TimeZone.UTC

		return runCatching { TimeZone.of(appTimezone) }.getOrElse { TimeZone.UTC }
	}

	override fun configure() {
		val dialog = LogFileConfigurationDialog(
			project = settings.project,
			provider = this,
			configuration = configuration
		)
		// A cancelled dialog leaves the selection unchanged and sends no notification.
		if (!dialog.showAndGet()) return

		// The environment filter is cleared before listeners are told the configuration changed.
		selectedEnvironments = emptySet()
		notifyConfigurationChanged()
	}

	companion object {
		const val MAX_PARSED_EVENTS = 1000
		const val NAME = "Log Files"
	}
}
