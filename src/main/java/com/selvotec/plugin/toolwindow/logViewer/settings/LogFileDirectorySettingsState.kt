/*
 * Holds the log-directory settings; clear() restores the default directory and file limit but
 * marks the directory unconfigured.
 */
package com.selvotec.plugin.toolwindow.logViewer.settings

import com.selvotec.plugin.extension.FixedClass

@FixedClass
class LogFileDirectorySettingsState {
    var logsDirectory: String = "storage/logs"
    var configured: Boolean = true
    var maxFilesToParse: Int = 10

    fun clear() {
        logsDirectory = "storage/logs"
        configured = false
        maxFilesToParse = 10
    }
}
