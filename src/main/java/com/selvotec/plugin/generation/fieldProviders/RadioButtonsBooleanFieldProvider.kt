/*
 * Shows a boolean code-generation option as a pair of radio buttons and writes the user's choice
 * back to the settings. Both buttons start from the value stored for the option. createComponent
 * puts them in one exclusive group and stacks them vertically. getStringValue encodes the
 * selection as "1" or an empty string and saves it as a side effect. Subclasses can read or force
 * the selection through the protected helpers.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField
import com.lorlalin.plugin_pack.ui.createGroupLayout
import javax.swing.BorderFactory
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JRadioButton

open class RadioButtonsBooleanFieldProvider(private val option: CodeGenerationOption,
                                            private val settings: LaravelIdeaSettings,
                                            trueTitle: String,
                                            falseTitle: String,
                                            private val trueFirst: Boolean = false
): FieldProvider {
    /**
     * The buttons are built lazily on first use. Each one reads the stored value itself, so the
     * two start with opposite selections.
     */
    private val falseButton by lazy { JRadioButton(falseTitle, !option.getCurrentBooleanValue(settings)) }
    private val trueButton by lazy { JRadioButton(trueTitle, option.getCurrentBooleanValue(settings)) }

    override fun createComponent(nameField: NameField): JComponent {
        val buttonsPanel = JPanel()
        val emptyBorder = BorderFactory.createEmptyBorder()
        buttonsPanel.border = emptyBorder
        falseButton.border = emptyBorder
        trueButton.border = emptyBorder
        val layout = buttonsPanel.createGroupLayout()
        // Grouping makes the buttons mutually exclusive, so clicking one clears the other. Without
        // the group, both could be selected at once.
        ButtonGroup().apply {
            add(falseButton)
            add(trueButton)
        }
        layout.setHorizontalGroup(layout.createParallelGroup()
            .addComponent(falseButton)
            .addComponent(trueButton))
        // With trueFirst = true, the true button is placed above the false one. By default the
        // false button comes first.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(if (trueFirst) trueButton else falseButton)
            .addComponent(if (!trueFirst) trueButton else falseButton))

        return buttonsPanel
    }

    override fun getStringValue(): String {
        // Each call persists the value, so reading the value also saves the setting.
        val value = if (trueButton.isSelected) "1" else ""
        option.saveValue(settings, value)
        return value
    }

    override fun validate(): ValidationInfo? = null

    protected fun currentIsSelected() = trueButton.isSelected

    /**
     * Both buttons are set explicitly because they may not be in a ButtonGroup yet. Before
     * createComponent runs, setting only one would leave both selected.
     */
    protected fun changeSelected(selected: Boolean) {
        trueButton.isSelected = selected
        falseButton.isSelected = !selected
    }
}
