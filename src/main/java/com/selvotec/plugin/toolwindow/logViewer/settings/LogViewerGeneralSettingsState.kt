/*
 * Holds the general viewer flags for collapsing vendor and filesystem-path lines, plus the
 * selected provider's name.
 */
package com.selvotec.plugin.toolwindow.logViewer.settings

import com.selvotec.plugin.extension.FixedClass

@FixedClass
class LogViewerGeneralSettingsState {
    var collapseVendor: Boolean = true
    var collapseSingleVendorLine: Boolean = false
    var collapseFsPath: Boolean = true
    var selectedProvider: String = "Log Files"
}
