/*
 * Keeps the fonts, colors, icons and status texts of the processes tool window in one object, so
 * its views share one look. Each font is derived from the IDE's label font: bold, monospaced at
 * label size, bold and 4 scaled points bigger for statistic numbers, and small bold for captions.
 */
package com.selvotec.plugin.toolwindow.processes.ui

import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.toolwindow.processes.model.ProcessStatus
import java.awt.Color
import java.awt.Font
import javax.swing.Icon

object ProcessesTheme {
    val labelFont: JBFont = JBUI.Fonts.label().asBold()
    val monoFont: JBFont = JBFont.create(Font(Font.MONOSPACED, Font.PLAIN, JBUI.Fonts.label().size))
    val statsNumberFont: JBFont = JBUI.Fonts.label().biggerOn(4f).asBold()
    val statsCaptionFont: JBFont = JBUI.Fonts.smallFont().asBold()
    val mutedTextColor: Color = JBUI.CurrentTheme.Label.disabledForeground()
    val borderColor: Color = JBUI.CurrentTheme.ToolWindow.borderColor()

    /**
     * Both status functions use when without else, so a status added to ProcessStatus fails to
     * compile until it has an icon and a text here.
     */
    fun statusIcon(status: ProcessStatus): Icon = when (status) {
        ProcessStatus.RUNNING -> ProcessStatusIcons.running
        ProcessStatus.FAILED -> ProcessStatusIcons.failed
        ProcessStatus.IDLE -> ProcessStatusIcons.idle
    }

    fun statusText(status: ProcessStatus): String = when (status) {
        ProcessStatus.RUNNING -> "Running"
        ProcessStatus.FAILED -> "Failed"
        ProcessStatus.IDLE -> "Not running"
    }
}
