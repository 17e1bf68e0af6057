/*
 * Text field for a PHP method name, with an optional tooltip. getStringValue returns the raw text
 * and, when saveUserValues is set, stores it in the option. validate rejects empty text unless
 * optional is set. It also rejects any non-empty text that PhpNameUtil does not accept as a method
 * name.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.php.refactoring.PhpNameUtil
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField
import javax.swing.JTextField

class NewMethodNameFieldProvider(
    private val option: CodeGenerationOption,
    private val settings: LaravelIdeaSettings,
    defaultValue: String?,
    tooltip: String? = null,
    private val optional: Boolean = true,
    private val saveUserValues: Boolean = true
) : FieldProvider {
    /**
     * Falls back to the stored option value only when defaultValue is null. A non-null "" is used
     * as given.
     */
    val field = JTextField(defaultValue ?: option.getCurrentValue(settings)).apply {
        if (tooltip != null) {
            toolTipText = tooltip
        }
    }

    override fun createComponent(nameField: NameField): JTextField {
        return field
    }

    override fun getStringValue(): String {
        if (saveUserValues) {
            // Saves even an empty text, which then becomes the prefill when defaultValue is null.
            option.saveValue(settings, field.text.orEmpty())
        }

        return field.text.orEmpty()
    }

    override fun validate(): ValidationInfo? {
        if (!optional && field.text.orEmpty().isEmpty()) {
            return ValidationInfo("Empty value is not allowed", field)
        }
        // Empty text that passed the first check is accepted here, because only non-empty text is
        // checked as a method name.
        if (field.text.orEmpty().isNotEmpty() && !PhpNameUtil.isValidMethodName(field.text)) {
            return ValidationInfo("Method name is invalid", field)
        }

        return null
    }
}
