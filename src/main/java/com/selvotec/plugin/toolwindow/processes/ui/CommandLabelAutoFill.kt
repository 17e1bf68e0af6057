package com.selvotec.plugin.toolwindow.processes.ui

import com.intellij.ui.DocumentAdapter
import com.intellij.ui.components.JBTextField

import javax.swing.event.DocumentEvent

/** Tracks whether the user has typed their own label; if not, keeps the label in sync with [update]. */
class CommandLabelAutoFill(
    private val labelField: JBTextField,
    wasManuallyEdited: Boolean,
) {
    private var manuallyEdited = wasManuallyEdited
    /**
     * Set only while update() writes the field, so those writes are not mistaken for typing.
     */
    private var isUpdating = false

    init {
        labelField.document.addDocumentListener(object : DocumentAdapter() {
            override fun textChanged(e: DocumentEvent) {
                if (!isUpdating) manuallyEdited = true
            }
        })
    }

    fun update(suggested: String?) {
        // Once the user edits the label it is never overwritten, even if they clear it. Skipping
        // equal text avoids a pointless document event.
        if (manuallyEdited || suggested == null || suggested == labelField.text) return
        isUpdating = true
        try {
            labelField.text = suggested
        } finally {
            isUpdating = false
        }
    }
}
