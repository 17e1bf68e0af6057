/*
 * Shows a fixed list of string pairs in a combo box, starts it at a given value or at the option's
 * stored value, and saves the selection to settings when it is read. The secondary constructor
 * pairs each string with itself. An optional onChange callback is told about each newly selected
 * value.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField
import com.lorlalin.plugin_pack.ui.ComboBoxItems

import java.awt.event.ItemEvent

class ComboBoxStringFieldProvider(
    private val option: CodeGenerationOption,
    private val settings: LaravelIdeaSettings,
    options: List<Pair<String, String>>,
    selectedValue: String? = null,
    private val onChange: ((String) -> Unit)? = null,
) : FieldProvider {
    /**
     * Passes null as selectedValue, so the first selection always comes from the value stored in
     * settings.
     */
    constructor(
        option: CodeGenerationOption,
        settings: LaravelIdeaSettings,
        options: Collection<String>,
        onChange: ((String) -> Unit)? = null,
    ) : this(option, settings, options.map { it to it }, null, onChange)

    /**
     * The item listener is added only when onChange was given, so without a callback selection
     * changes trigger nothing here.
     */
    private val field by lazy {
        ComboBoxItems(options).apply {
            if (onChange != null) {
                this.comboBox.addItemListener {
                    // Swing sends item events for both deselection and selection, so only SELECTED
                    // events are passed on, once per change; when selected() is null the callback
                    // is skipped.
                    if (it.stateChange == ItemEvent.SELECTED) {
                        onChange(this.selected() ?: return@addItemListener)
                    }
                }
            }
        }
    }

    /**
     * Touching field here makes the lazy combo box be built during construction.
     */
    init {
        field.reset(selectedValue ?: option.getCurrentValue(settings))
    }

    override fun createComponent(nameField: NameField) = field.comboBox

    override fun getStringValue(): String {
        // An empty selection throws NoSuchFieldError instead of returning a value; otherwise the
        // value is saved before being returned.
        val value = field.selected() ?: throw NoSuchFieldError("No string field")

        option.saveValue(settings, value)

        return value
    }

    override fun validate(): ValidationInfo? = null
}
