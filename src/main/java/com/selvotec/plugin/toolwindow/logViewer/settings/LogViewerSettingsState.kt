/*
 * Groups the general, log-file and Sentry settings into the single bean that LogViewerSettings
 * saves and restores.
 */
package com.selvotec.plugin.toolwindow.logViewer.settings

import com.selvotec.plugin.extension.FixedClass

@FixedClass
class LogViewerSettingsState {
    var general: LogViewerGeneralSettingsState = LogViewerGeneralSettingsState()
    var logFiles: LogFileDirectorySettingsState = LogFileDirectorySettingsState()
    var sentry: SentrySettingsState = SentrySettingsState()
}
