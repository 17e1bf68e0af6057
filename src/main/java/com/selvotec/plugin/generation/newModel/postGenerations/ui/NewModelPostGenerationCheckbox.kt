/*
 * Builds a post-generation row whose checkbox turns the step on or off and whose inherited text
 * field holds its value. The checkbox starts from a personal setting keyed by "postGeneration:"
 * plus the id. Reading the result saves the checkbox state back and returns the id with the field
 * text, or null when unchecked.
 */
package com.selvotec.plugin.generation.newModel.postGenerations.ui

import com.intellij.ui.components.JBCheckBox
import com.selvotec.plugin.extension.settings.LaravelIdeaPersonalSettingsState

class NewModelPostGenerationCheckbox(
    id: String,
    title: String,
    defaultValueMask: String,
    private val defaultChecked: Boolean,
    private val personalSettings: LaravelIdeaPersonalSettingsState,
) : NewModelPostGenerationEditorWithText(id, defaultValueMask) {
    private val generationId = "postGeneration:$id"

    private val checkbox by lazy {
        JBCheckBox(title, personalSettings.getGenerationBooleanOption(generationId, defaultChecked)).apply {
            addActionListener {
                checkEnabled()
            }
        }
    }

    // The text field is only editable while the checkbox is selected
    private fun checkEnabled() {
        secondComponent.isEnabled = checkbox.isSelected
    }

    /**
     * Re-syncs the text field's enabled state on every read, so it matches the stored checkbox
     * state before any click.
     */
    override val firstComponent: JBCheckBox get() {
        checkEnabled()
        return checkbox
    }

    override fun getResultPair(): Pair<String, String>? {
        // The choice is saved even when unchecked, before the early return.
        personalSettings.setGenerationOption(generationId, checkbox.isSelected, defaultChecked)
        if (!checkbox.isSelected) {
            return null
        }

        return Pair(id, getText())
    }
}
