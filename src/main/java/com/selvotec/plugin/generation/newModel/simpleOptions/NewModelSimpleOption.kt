/*
 * Serves as the base for single-checkbox options in new-model generation, where each subclass
 * supplies an id, a label, a default and the parts for a checked or unchecked box. The checkbox
 * starts from overriddenCheckedValue if that is given, and otherwise from the personal setting
 * stored under "newModelSimpleOption:<id>". Reading newModelParts writes the current state back
 * before the subclass is asked for parts.
 */
package com.selvotec.plugin.generation.newModel.simpleOptions

import com.intellij.ui.components.JBCheckBox
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.JPanel

abstract class NewModelSimpleOption(
    protected val settings: LaravelIdeaSettings,
    id: String,
    private val name: String,
    private val checkedByDefault: Boolean,
    private val overriddenCheckedValue: Boolean? = null,
) {
    private val optionId = "newModelSimpleOption:$id"

    private val checkBox: JBCheckBox by lazy {
        JBCheckBox(
            name,
            overriddenCheckedValue ?:
            settings.personalSettings().getGenerationBooleanOption(
                optionId,
                checkedByDefault,
            )
        )
    }

    private val jPanel: JPanel by lazy {
        createEmptyPanel().also { it.add(checkBox, BorderLayout.WEST) }
    }

    open val panel: JPanel get() = jPanel

    protected abstract fun getInnerNewModelParts(selected: Boolean): List<NewModelPart>

    open fun putAfterFields(): Boolean = true

    /**
     * The state is saved only when no override was given, so a value taken from an existing table
     * leaves the stored choice untouched.
     */
    val newModelParts: List<NewModelPart> get() {
        if (overriddenCheckedValue == null) {
            settings.personalSettings().setGenerationOption(optionId, checkBox.isSelected, checkedByDefault)
        }

        return getInnerNewModelParts(checkBox.isSelected)
    }

    protected fun createEmptyPanel(): JPanel {
        val jPanel = JPanel()
        jPanel.layout = BorderLayout()
        jPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0))
        // Each row may stretch to any width but is capped at 36 pixels high.
        jPanel.maximumSize = Dimension(Int.MAX_VALUE, 36)
        jPanel.alignmentX = Component.LEFT_ALIGNMENT
        return jPanel
    }
}
