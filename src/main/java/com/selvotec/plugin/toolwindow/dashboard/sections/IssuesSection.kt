/*
 * Builds the dashboard's issues section by checking the project for a fixed set of setup problems
 * and showing them as rows, or a single "no issues" panel when none are found. The populate entry
 * point runs getIssues through runSmartAndThenUi and passes the finished panel to the caller's
 * callback. Each check reads env values, config values or project files through the shared
 * settings object. A fix is a lambda stored on a DashboardIssue, and every fix path later calls
 * onFixApplied so the owner can rebuild the section.
 */
package com.selvotec.plugin.toolwindow.dashboard.sections

import com.intellij.icons.AllIcons
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.common.stringValues.functionStringValues.EnvFunction
import com.selvotec.plugin.common.threading.runAfter
import com.selvotec.plugin.common.threading.runSmartAndThenUi
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGeneration
import com.selvotec.plugin.helperCodeGeneration.HelperDirectory
import com.selvotec.plugin.toolwindow.dashboard.DashboardPanel
import com.lorlalin.plugin_pack.strings.clearFileName
import com.lorlalin.plugin_pack.ui.LinkLabel
import com.lorlalin.plugin_pack.ui.createHorizontalPanel
import com.lorlalin.plugin_pack.ui.createVerticalPanel
import java.awt.Component
import javax.swing.JPanel
import kotlin.time.Duration.Companion.seconds

class IssuesSection(
    private val settings: LaravelIdeaSettings,
    private val onFixApplied: () -> Unit,
) : DashboardSection() {

    override fun populate(callback: (JPanel) -> Unit) {
        // getIssues is passed as the first step and its list arrives in the trailing block, which
        // decides between the empty-state panel and one row per issue.
        runSmartAndThenUi(settings, ::getIssues) { issues ->
            if (issues.isEmpty()) {
                // Returning the callback's result exits the block early, so the callback is
                // invoked exactly once even though the issue-list call follows below.
                return@runSmartAndThenUi callback(
                    createVerticalPanel(
                        createHorizontalPanel(
                            JBLabel(AllIcons.General.InspectionsOK).apply {
                                border = JBUI.Borders.empty(0, 8)
                            },
                            JBLabel("No issues detected")
                        ).apply {
                            // Each child panel is left-aligned so the vertical layout does not
                            // centre the rows against one another.
                            alignmentX = Component.LEFT_ALIGNMENT
                        },

                        JBLabel("<html><!-- spacer --></html>"),

                        createHorizontalPanel(
                            JBLabel(
                                "<html>This is an early preview of Laravel Dashboard tool window.</html>"
                            )
                        ).apply {
                            alignmentX = Component.LEFT_ALIGNMENT
                        },

                        createHorizontalPanel(
                            LinkLabel(
                                "If you have ideas, please share them here",
                                "https://tracker.example/dashboard/ideas"
                            )
                        ).apply {
                            alignmentX = Component.LEFT_ALIGNMENT
                        }
                    )
                )
            }

            callback(
                createVerticalPanel(
                    issues.map { buildIssueRow(it) }
                )
            )
        }
    }

    private fun getIssues(): List<DashboardIssue> {
        val appEnv = settings.config.getConfigValue("app.env")
        // A missing app.env value yields null here, so isLocal is false and both cache checks are
        // skipped.
        val isLocal = appEnv?.value == "local"
        // Issues are appended in a fixed order (key, config cache, route cache, helper code), and
        // that order becomes the row order on screen.
        val issues = mutableListOf<DashboardIssue>()

        if (isAppKeyMissing()) {
            issues.add(
                DashboardIssue(
                    title = "Missing application key",
                    description = "APP_KEY is not set in your .env file",
                    fixLabel = "Generate key",
                    onFix = { runArtisan("Generate application key", "key:generate") },
                )
            )
        }

        // Cached config is reported only for a local environment, and the left side short-circuits
        // so the file lookup is skipped otherwise.
        if (isLocal && isConfigCached()) {
            issues.add(
                DashboardIssue(
                    title = "Cached config detected",
                    description = "Config changes will be ignored",
                    fixLabel = "Clear config cache",
                    onFix = { runArtisan("Clear config cache", "config:clear") },
                )
            )
        }

        if (isLocal && isRoutesCached()) {
            issues.add(
                DashboardIssue(
                    title = "Cached routes detected",
                    description = "Route changes will be ignored",
                    fixLabel = "Clear route cache",
                    onFix = { runArtisan("Clear route cache", "route:clear") },
                )
            )
        }

        if (isHelperCodeMissing()) {
            issues.add(
                DashboardIssue(
                    title = "Helper code not generated",
                    description = "Generate helper files for better completion",
                    fixLabel = "Generate helper code",
                    onFix = {
                        HelperCodeGeneration().runWithDialog(settings) {
                            onFixApplied()
                        }
                    },
                )
            )
        }

        return issues
    }

    private fun isAppKeyMissing(): Boolean {
        // A key that is absent, empty or whitespace-only all count as missing.
        return EnvFunction.INSTANCE.getEnvValue(settings, "APP_KEY")?.value.isNullOrBlank()
    }

    private fun isConfigCached(): Boolean {
        // Check if an explicit path is set in .env
        val envPath = EnvFunction.INSTANCE.getEnvValue(settings, "APP_CONFIG_CACHE")?.value?.clearFileName()
        // When the env variable is set, only that path decides the result and the default cache
        // file is not consulted.
        if (envPath != null) return settings.getProjectFile(envPath) != null
        return settings.getProjectFile("bootstrap/cache/config.php") != null
    }

    private fun isRoutesCached(): Boolean {
        // Check if an explicit path is set in .env
        val envPath = EnvFunction.INSTANCE.getEnvValue(settings, "APP_ROUTES_CACHE")?.value?.clearFileName()
        if (envPath != null) return settings.getProjectFile(envPath) != null
        // Either of the two default route cache names is enough to report cached routes.
        return settings.getProjectFile("bootstrap/cache/routes-v7.php") != null
            || settings.getProjectFile("bootstrap/cache/routes.php") != null
    }

    private fun isHelperCodeMissing(): Boolean {
        // When helper code is disallowed in personal settings, the issue is never raised.
        if (!settings.personalSettings().helperCode.isHelperCodeAllowed) return false
        // Any exception from the directory check is treated as "not missing", so a failing check
        // hides the issue instead of breaking the section.
        return runCatching { HelperDirectory(settings).needToAskUserToGenerate() }.getOrDefault(false)
    }

    private fun runArtisan(name: String, command: String) {
        DashboardPanel.runArtisanCommand(settings.project, command, name)
        // Combined with the click handler's two-second timer, an artisan fix triggers onFixApplied
        // twice, at about two and five seconds.
        runAfter(settings, 5.seconds) { onFixApplied() }
    }

    private fun buildIssueRow(issue: DashboardIssue): JPanel {
        val descriptionLabel = if (issue.description.isNotEmpty()) {
            JBLabel(issue.description).apply {
                foreground = JBUI.CurrentTheme.Label.disabledForeground()
            }
        } else {
            null
        }

        // A fix link appears only when both the label and the action are present; a row with just
        // one of them has no link.
        val fixButton = if (issue.onFix != null && issue.fixLabel != null) {
            ActionLink(issue.fixLabel).apply {
                margin = JBUI.insets(2, 8)
                isFocusable = false
                addActionListener {
                    // The smart cast on onFix is valid because it is a val of the data class, so
                    // the null check above still holds here.
                    issue.onFix.invoke()
                    runAfter(settings, 2.seconds) { onFixApplied() }
                }
            }
        } else null

        return createHorizontalPanel(
            listOfNotNull(
                JBLabel(AllIcons.General.Warning).apply {
                    border = JBUI.Borders.empty(0, 8)
                },
                JBLabel(issue.title),
                descriptionLabel,
                fixButton,
                JBLabel("<html><!-- spacer --></html>")
            )
        ).apply {
            border = JBUI.Borders.empty(0, 8, 8, 8)
        }
    }

    /**
     * Only the title is required, so a row built from a title alone shows no description and no
     * fix link.
     */
    data class DashboardIssue(
        val title: String,
        val description: String = "",
        val fixLabel: String? = null,
        val onFix: (() -> Unit)? = null,
    )
}
