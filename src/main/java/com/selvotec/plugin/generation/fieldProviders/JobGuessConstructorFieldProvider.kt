/*
 * Offers a checkbox and a combo box with the keys "classes" and "id_fields". The value is "" when
 * the checkbox is cleared, and otherwise the selected key. All three components are built lazily,
 * from the stored option value, on first access. Each call to getStringValue also saves the
 * current value back to the option.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField
import com.lorlalin.plugin_pack.ui.ComboBoxItems
import java.awt.FlowLayout
import javax.swing.JCheckBox
import javax.swing.JPanel

class JobGuessConstructorFieldProvider(
    private val option: CodeGenerationOption,
    private val settings: LaravelIdeaSettings
) : FieldProvider {
    private val checkbox: JCheckBox by lazy {
        // Starts checked when a value is stored. A stored "classes" gives a checked box, and a
        // stored "" gives a cleared one.
        JCheckBox(option.title, option.getCurrentValue(settings) != "")
    }

    private val comboBoxItems: ComboBoxItems<String> by lazy {
        val items = ComboBoxItems(
            "classes" to "Use model classes",
            "id_fields" to "Use *Id fields"
        )
        val currentValue = option.getCurrentValue(settings)
        // An empty stored value skips reset, so the combo box keeps the selection ComboBoxItems
        // starts with.
        if (currentValue.isNotEmpty()) {
            items.reset(currentValue)
        }

        items
    }

    private val panel: JPanel by lazy {
        JPanel().apply {
            layout = FlowLayout(FlowLayout.LEFT)
            add(checkbox)
            add(comboBoxItems.comboBox)
        }
    }

    override fun createComponent(nameField: NameField): JPanel {
        return panel
    }

    override fun getStringValue(): String {
        // Reading the value saves it as a side effect. Clearing the checkbox stores "", so the
        // next dialog opens with the box cleared.
        return getValue().apply {
            option.saveValue(settings, this)
        }
    }

    private fun getValue(): String {
        if (!checkbox.isSelected) {
            return ""
        }

        // Returns the key of the selected entry, such as "id_fields", not its label.
        return comboBoxItems.selected("")
    }

    override fun validate(): ValidationInfo? {
        return null
    }
}
