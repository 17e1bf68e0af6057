/*
 * Sends IDE error reports to Sentry and, for some index-related exceptions, first offers the user
 * a cache invalidation instead. Constructing the submitter initializes the Sentry SDK and tags the
 * scope with plugin, OS, JVM and IDE build data. On submit, the project is read from the dialog
 * component, and the user's message is put on the Sentry scope. Then either the advice dialog ends
 * the submission, or a background task sends each event and reports the result back on the UI
 * thread. The only mutable state is the advice timestamp, which limits how often the dialog can
 * appear.
 */
package com.selvotec.plugin.extension.errorReporting

import com.intellij.ide.DataManager
import com.intellij.idea.IdeaLogger
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.diagnostic.ErrorReportSubmitter
import com.intellij.openapi.diagnostic.IdeaLoggingEvent
import com.intellij.openapi.diagnostic.SubmittedReportInfo
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageUtil
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.Consumer
import com.intellij.util.system.OS
import com.selvotec.plugin.common.PluginUtil
import com.selvotec.plugin.extension.notifications.showNotificationInfo
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import java.awt.Component
import java.text.SimpleDateFormat
import java.util.Locale

class SentryErrorReporter : ErrorReportSubmitter() {
    /**
     * Offers cache invalidation for one exception kind; askUser returns true only when the user
     * picks "Invalidate Caches" (the yes button), and false when they pick "Send Report".
     */
    private class ExceptionAdvice {
        fun askUser(project: Project?): Boolean {
            val result = MessageUtil.showYesNoDialog(
                "Laravel Idea",
                "This exception often means that internal indexes are broken. You can try to fix it by invalidating the caches.",
                project,
                "Invalidate Caches",
                "Send Report",
            )

            if (!result)
                return false

            // Runs later on the UI thread, so askUser has already returned true before the
            // invalidation action is looked up or run.
            invokeLater {
                val action = ActionManager.getInstance().getAction("InvalidateCaches")
                if (action != null) {
                    // The focused data context is fetched asynchronously, and the action is
                    // performed only once that promise resolves.
                    DataManager.getInstance().dataContextFromFocusAsync
                        .then { performInvalidateAction(action, it) }
                } else {
                    Messages.showMessageDialog(project, "Please use the main menu > File > Invalidate Caches", "Laravel Idea", null)
                }
            }

            return true
        }

        /**
         * Builds a synthetic action event using a copy of the action's template presentation, the
         * place "unknown" and no input event.
         */
        private fun performInvalidateAction(action: AnAction, dataContext: DataContext) =
            ActionUtil.performAction(
                action,
                AnActionEvent.createEvent(
                    action,
                    dataContext,
                    action.templatePresentation.clone(),
                    "unknown",
                    ActionUiKind.NONE,
                    null,
                )
            )
    }

    /**
     * Runs for every instance, so each new submitter calls Sentry.init again with the same
     * settings.
     */
    init {
        configureSentry()
    }

    override fun getPrivacyNoticeText() = "Hereby you agree to <a href=\"https://plugin-vendor.example/eula.html\">this privacy statement</a>"
    override fun getReportActionText() = "Report to Laravel Idea"

    /**
     * Epoch milliseconds of the last advice check; starting at 0 means the first check always
     * passes.
     */
    private var lastTimeShownAdvice: Long = 0
    override fun submit(
        events: Array<IdeaLoggingEvent>,
        additionalInfo: String?,
        parentComponent: Component,
        consumer: Consumer<in SubmittedReportInfo>
    ): Boolean {
        val dataContext = DataManager.getInstance().getDataContext(parentComponent)
        // Null when the component has no project in its context; later steps then skip
        // project-bound UI.
        val project = dataContext.getData(CommonDataKeys.PROJECT)

        Sentry.configureScope {
            if (additionalInfo != null) {
                it.setExtra("User Provided Message", additionalInfo)
            }
        }

        // If the user chose invalidation, the report is marked NEW_ISSUE to the platform but no
        // event is sent to Sentry.
        if (tryToAskUserToDontReport(events, project)) {
            consumer.consume(SubmittedReportInfo(SubmittedReportInfo.SubmissionStatus.NEW_ISSUE))

            return true
        }

        // A cancellable background task, so network sending stays off the UI thread.
        object : Task.Backgroundable(project, "Sending error report", true) {
            override fun run(indicator: ProgressIndicator) {
                indicator.isIndeterminate = true

                for (it in events) {
                    val event = SentryEvent()
                    event.level = SentryLevel.ERROR
                    event.throwable = it.throwable
                    event.serverName = ""
                    // Per-event extras also include the ID of the last IDE action the logger
                    // recorded.
                    event.extras = mapOf(
                        "message" to it.message,
                        "additional_info" to additionalInfo,
                        "last_action" to IdeaLogger.ourLastActionId,
                    )

                    Sentry.captureEvent(event)
                }

                // The consumer is notified on the UI thread only after every event has been handed
                // to Sentry.
                invokeLater {
                    consumer.consume(SubmittedReportInfo(SubmittedReportInfo.SubmissionStatus.NEW_ISSUE))

                    if (project != null) {
                        showNotificationInfo(project, "Laravel Idea", "Thank you for submitting.\n We will try to fix this soon.")
                    }
                }
            }
        }.queue()

        return true
    }

    /**
     * Example: the message "Outdated stub in index: foo" lowercases to contain "outdated stub in
     * index", so its advice is shown. The key "storage corrupted " keeps its trailing space, so it
     * only matches when a space follows.
     */
    private fun tryToAskUserToDontReport(events: Array<out IdeaLoggingEvent>, project: Project?): Boolean {
        val discardMessages = mapOf(
            "outdated stub in index" to ExceptionAdvice(),
            "psi and index do not match" to ExceptionAdvice(),
            "storage corrupted " to ExceptionAdvice(),
        )

        // Do not show this advice too often
        val currentTime = System.currentTimeMillis()
        // Example: with the last check at 100000 and now 130000, the difference of 30000 is not
        // above 60000, so false is returned. The timestamp is updated even when no message
        // matches, so a non-matching report also suppresses advice for the next minute.
        if (currentTime - lastTimeShownAdvice > 60000) {
            lastTimeShownAdvice = currentTime
            val advice = events
                .mapNotNull { it.throwable?.message?.lowercase() }
                .mapNotNull { message ->
                    discardMessages.entries.firstOrNull { message.contains(it.key) }?.value
                }.firstOrNull()

            // With no matching message, advice is null and the comparison yields false.
            return advice?.askUser(project) == true
        }

        return false
    }

    private fun configureSentry() {
        Sentry.init {
            it.dsn = sentryDsn
            it.release = releaseString
            it.addInAppInclude("com.selvotec.plugin")
            // Sentry does not install its own global uncaught-exception handler; only events
            // passed to submit are sent.
            it.setEnableUncaughtExceptionHandler(false)
        }
        Sentry.configureScope {
            it.setTag("build.plugin", releaseString)
            it.setTag("build.os", OS.CURRENT.name.lowercase())
            it.setTag("build.os.version", OS.CURRENT.version())
            it.setTag("build.locale", Locale.getDefault().toString())
            it.setTag("build.jvm.vendor", SystemInfo.JAVA_VENDOR)
            it.setTag("build.jvm.version", SystemInfo.JAVA_VERSION)
            // The build date Calendar is formatted as a yyyy-MM-dd string.
            ApplicationInfo.getInstance()?.run {
                it.setTag("build.ide.version", fullVersion)
                it.setTag("build.ide.build", build.asString())
                it.setTag("build.date", SimpleDateFormat("yyyy-MM-dd").format(buildDate.time))
            }
        }
    }

    private val releaseString: String
        get() {
            // The version of the plugin descriptor becomes the Sentry release, or "not specified"
            // when the plugin is not found.
            val plugin = PluginUtil.getLaravelPlugin()

            return plugin?.version ?: "not specified"
        }

    private val sentryDsn: String
        get() {
            // Computed anew on each access by concatenating the base with the transformed suffix.
            var value = "https://SENTRY_PUBLIC_KEY@sentry-host.example/"
            // The project id is stored reversed
            value += "DI_TCEJORP".reversed()

            return value
        }
}
