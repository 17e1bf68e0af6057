package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import java.awt.Dimension
import javax.swing.Action
import javax.swing.JComponent

/** Shows a long text (a raw event, a metadata value) read-only; [dumpType] keeps the dialog's place and width per kind of text. */
class TextPreviewDialog(
    project: Project,
    title: String,
    private val content: String,
    dumpType: String,
) : PositionAndWidthBasedDialog(project, "text-preview-dialog-$dumpType") {

    init {
        this.title = title
        init()
    }

    override fun createCenterPanel(): JComponent {
        val textArea = JBTextArea(content).apply {
            isEditable = false
            font = LogViewerTheme.EventCard.Detail.plainFont
            caretPosition = 0
        }
        return JBScrollPane(textArea).apply { preferredSize = Dimension(700, 450) }
    }

    override fun createActions(): Array<Action> = arrayOf(okAction)
}
