package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.lorlalin.plugin_pack.date.asTimeAgo
import kotlin.time.Instant

/** Shows when an event happened as "5m ago", with the exact time in the tooltip. */
class TimestampLabel(date: Instant) : JBLabel(date.asTimeAgo()) {
    init {
        toolTipText = date.toString()
        foreground = LogViewerTheme.muteTextColor
        font = LogViewerTheme.smallFont
        border = JBUI.Borders.emptyRight(10)
    }
}
