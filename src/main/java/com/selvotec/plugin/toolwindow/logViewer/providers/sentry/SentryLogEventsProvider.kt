/*
 * Supplies Sentry issues to the log viewer, with its settings taken from the project's
 * LogViewerSettings. The issues getter loads the API token and builds a SentryApiClient. It then
 * refreshes the cached environment list, fetches the issues and wraps each one in a SentryIssue,
 * sorted by descending priority. Any failure returns an empty list and posts an error notification
 * on the UI thread. configure() shows SentryConfigDialog and notifies listeners once the dialog is
 * confirmed.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.threading.runInBackgroundThenUi
import com.selvotec.plugin.extension.notifications.NotificationAction
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.LogEventsProvider
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.settings.LogViewerSettings
import javax.swing.Icon

class SentryLogEventsProvider(
  private val settings: LaravelIdeaSettings,
) : LogEventsProvider() {
  private val configuration = LogViewerSettings.getInstance(settings.project).state.sentry

  @Volatile
  private var knownEnvironments: List<String> = emptyList()

  override val name: String = "Sentry"

  override fun supports(feature: LogEventFeature): Boolean = when (feature) {
    LogEventFeature.GO_TO_SOURCE -> true
    else -> super.supports(feature)
  }

  override val icon: Icon = AllIcons.General.Web

  override val tooltip = "Sentry log entries"

  /**
   * This check also requires a non-blank organization slug and project id, while the issues getter
   * checks only the configured flag.
   */
  override val isConfigured: Boolean
    get() = configuration.configured
      && configuration.organizationSlug.isNotBlank()
      && configuration.projectId.isNotBlank()

  override val issues: List<LogIssue> get() {
    if (!configuration.configured) return emptyList()

    val project = settings.project
    val token = configuration.loadToken(project)
    if (token == null) {
      // Showing the notification is deferred with invokeLater, so the getter returns its empty
      // list at once.
      invokeLater { showTokenLostNotification(project) }
      return emptyList()
    }

    return try {
      val baseUrl = configuration.loadBaseUrl()
        ?: throw SentryApiException("Sentry API base URL is not set")
      val client = SentryApiClient(configuration, baseUrl, token, selectedEnvironments)
      // If fetching environments throws, the previous list is kept instead of being cleared, and
      // issues are still fetched.
      knownEnvironments = runCatching { client.fetchEnvironments() }.getOrElse { knownEnvironments }
      client.fetchIssues()
        .map { SentryIssue(it, client) }
        .sortedByDescending { it.priority }
    } catch (e: Exception) {
      // The error is shown later on the UI thread, and the caller still gets an empty list.
      invokeLater {
        showNotificationError(
          project,
          "Failed to fetch Sentry issues",
          e.message ?: "Unknown error"
        )
      }
      emptyList()
    }
  }

  override val environments: List<String> get() = knownEnvironments

  override fun configure() {
    val project = settings.project
    if (configuration.credentialsUuid.isBlank()) {
      // No stored credentials yet: ask for them before showing the config dialog
      val returnedToken = configuration.showDialog(project) ?: return
      val dialog = SentryConfigDialog(project, this, configuration, returnedToken)
      if (!dialog.showAndGet()) return
      notifyConfigurationChanged()
    } else {
      // Stored credentials: load the token in the background, then show the config dialog
      runInBackgroundThenUi(
        project,
        getData = { configuration.loadToken(project) },
        processInUI = { token ->
          if (token == null) {
            showTokenLostNotification(project)
            return@runInBackgroundThenUi
          }
          val dialog = SentryConfigDialog(project, this, configuration, token)
          if (!dialog.showAndGet()) return@runInBackgroundThenUi
          selectedEnvironments = emptySet()
          notifyConfigurationChanged()
        }
      )
    }
  }

  private fun showTokenLostNotification(project: Project) {
    showNotificationError(
      project,
      "Failed to fetch Sentry API token",
      "Please check your Sentry API token",
      listOf(
        NotificationAction("Configure") {
          // Blanking the credentials id makes configure() take its first branch and ask for a new
          // token.
          configuration.credentialsUuid = ""
          configure()
        }
      )
    )
  }

  override fun clearConfiguration() {
    // Listeners are notified after the stored configuration is cleared.
    configuration.clear()
    notifyConfigurationChanged()
  }
}
