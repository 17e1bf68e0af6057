/*
 * Offers the notification type as a set of checkboxes, one for each NotificationType that reports
 * itself available for the current settings, and turns the ticked boxes into a comma-separated
 * option value. getStringFieldProvider collects the available names and passes them to
 * MyFieldProvider. MyFieldProvider reads the stored value once, lazily, to decide which boxes
 * start ticked, and writes the joined selection back each time getStringValue is called.
 */
package com.selvotec.plugin.generation.models.notification

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBCheckBox
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField
import javax.swing.BoxLayout
import javax.swing.JPanel

class NotificationTypeOption(
    id: String
) : CodeGenerationOption(
    id,
    "Notification type",
    "",
    "mail",
    allowEmptyValuesInTemplate = false
) {
    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String
    ): FieldProvider {
        val supportedTypes = NotificationType.getAll()
            .filter { it.isAvailable(settings) }
            .map { it.name }

        return MyFieldProvider(this, settings, supportedTypes)
    }

    private class MyFieldProvider(
        private val option: CodeGenerationOption,
        private val settings: LaravelIdeaSettings,
        options: List<String>,
    ) : FieldProvider {
        private val checkboxes: List<Pair<String, JBCheckBox>> by lazy {
            val currentValue = option.getCurrentValue(settings)
            // A stored value of "mail,database" ticks exactly those two boxes. A stored name that
            // has no entry in options gets no checkbox, so it is lost at the next save.
            val selectedItems = currentValue.split(",")

            options.map {
                Pair(
                    it,
                    JBCheckBox(it, selectedItems.contains(it))
                )
            }
        }
        private val panel: JPanel by lazy {
            JPanel().apply {
                layout = BoxLayout(this, BoxLayout.Y_AXIS)
                checkboxes.forEach { add(it.second) }
            }
        }

        /**
         * Returns the same lazily built panel on every call; nameField is not used.
         */
        override fun createComponent(nameField: NameField): JPanel {
            return panel
        }

        override fun getStringValue(): String {
            // Names are joined in options order, not in click order: ticking "slack" and then
            // "mail" gives "mail,slack". With nothing ticked, both the result and the saved value
            // are empty.
            return checkboxes
                .filter { it.second.isSelected }
                .joinToString(",") { it.first }
                .also {
                    option.saveValue(settings, it)
                }
        }

        override fun validate(): ValidationInfo? = null

        override fun moduleChanged(moduleName: String) {
            super.moduleChanged(moduleName)
        }
    }
}
