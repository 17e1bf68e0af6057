/*
 * Edits a single string option in a plain text field. The field starts from the supplied default,
 * or from the stored setting when no default is given. Reading the value can persist it back to
 * the settings. Validation can require a non-empty value and can check that the text is a PHP
 * identifier.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.common.isValidPhpIdentifier
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField
import javax.swing.JTextField

class TextStringFieldProvider(private val option: CodeGenerationOption,
                              private val settings: LaravelIdeaSettings,
                              defaultValue: String?,
                              tooltip: String? = null,
                              private val optional: Boolean = true,
                              private val saveUserValues: Boolean = true,
                              private val isSimpleIdentifier: Boolean = false
): FieldProvider {
    /**
     * A non-null defaultValue takes precedence over the value saved in settings.
     */
    private val field = JTextField(defaultValue ?: option.getCurrentValue(settings))

    init {
        if (tooltip != null) {
            field.toolTipText = tooltip;
        }
    }

    override fun createComponent(nameField: NameField): JTextField = field

    /**
     * When saveUserValues is true, every read saves the text, empty or not.
     */
    override fun getStringValue(): String {
        if (saveUserValues) {
            option.saveValue(settings, field.text ?: "")
        }
        return field.text ?: ""
    }

    /**
     * The emptiness rule is checked first. The identifier check skips empty text, so with optional
     * left true an empty field passes even when isSimpleIdentifier is true. With optional false,
     * an empty field fails with the empty-value message before any identifier check.
     */
    override fun validate(): ValidationInfo? = when {
        !optional && field.text.isEmpty() -> ValidationInfo("Empty value is not allowed", field)
        isSimpleIdentifier && field.text.isNotEmpty() && !field.text.isValidPhpIdentifier() -> ValidationInfo("Identifier is invalid", field)
        else -> null
    }
}
