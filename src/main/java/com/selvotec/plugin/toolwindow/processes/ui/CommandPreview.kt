/*
 * Shows the artisan command as an HTML label in muted monospace, with each `--` option on its own
 * indented line, and hands label suggestions to CommandLabelAutoFill. When new text changes the
 * label's preferred height, the enclosing window is enlarged to its preferred height, and it is
 * never shrunk.
 */
package com.selvotec.plugin.toolwindow.processes.ui

import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField

import javax.swing.SwingUtilities

/** Live read-only preview of the `php artisan …` command being configured in a dialog. */
class CommandPreview(labelField: JBTextField, wasConfiguredManually: Boolean) {

    val component: JBLabel = JBLabel().apply {
        foreground = ProcessesTheme.mutedTextColor
        font = ProcessesTheme.monoFont
    }
    private val labelAutoFill = CommandLabelAutoFill(labelField, wasConfiguredManually)

    fun update(command: String, suggestedLabel: String?) {
        // Trimming drops the trailing space when the command is empty, leaving "php artisan".
        val fullCommand = "php artisan $command".trim()
        val heightBefore = component.preferredSize.height
        // Break before each `--` flag so a long command is shown on several lines.
        val escaped = StringUtil.escapeXmlEntities(fullCommand)
        // Escaping comes first, so the inserted <br/> stays markup while characters from the
        // command show literally. "queue:work --tries=3 --sleep=5" becomes three lines.
        component.text = "<html>${escaped.replace(" --", "<br/>&nbsp;&nbsp;--")}</html>"
        component.toolTipText = fullCommand
        // Compared with the height measured before the text changed.
        if (component.preferredSize.height != heightBefore) growDialogToFit()
        labelAutoFill.update(suggestedLabel)
    }

    private fun growDialogToFit() {
        // Returns early while the label is not yet in a window, as during the dialog's first sync
        // before its panel exists.
        val window = SwingUtilities.getWindowAncestor(component) ?: return
        val preferredHeight = window.preferredSize.height
        if (window.height < preferredHeight) {
            window.setSize(window.width, preferredHeight)
        }
    }
}
