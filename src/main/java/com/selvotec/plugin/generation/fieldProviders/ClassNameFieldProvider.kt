/*
 * Gives a single-line text field with completion for typing a class name and checks the text with
 * a fully qualified name validator. The text is returned as typed. Unlike the checkbox and combo
 * box providers, reading the value saves nothing to settings.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.TextFieldCompletionProvider
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.selvotec.plugin.extension.ui.FqnValidator
import com.selvotec.plugin.extension.ui.OptionalFqnValidator
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField
import com.lorlalin.plugin_pack.ui.TextValidator

class ClassNameFieldProvider(
    option: CodeGenerationOption,
    project: Project,
    defaultValue: String?,
    completionProvider: TextFieldCompletionProvider,
    optional: Boolean = false,
) : FieldProvider {
    /**
     * The optional flag only chooses between OptionalFqnValidator and FqnValidator; validate
     * always calls checkString on the chosen one.
     */
    private val validator: TextValidator = if (optional) OptionalFqnValidator() else FqnValidator()
    /**
     * The starting text is the defaultValue argument, falling back to the option's own
     * defaultValue when that argument is null.
     */
    private val field = TextFieldWithCompletion(
        project,
        completionProvider,
        defaultValue ?: option.defaultValue,
        true,
        true,
        false
    )

    /**
     * Every call returns the same field instance, so the typed text survives repeated calls.
     */
    override fun createComponent(nameField: NameField): TextFieldWithCompletion = field

    override fun getStringValue(): String {
        return field.text
    }

    /**
     * The ValidationInfo is tied to the field so the dialog can mark it; null means the validator
     * accepted the text.
     */
    override fun validate(): ValidationInfo? = if (!validator.checkString(field.text))
        ValidationInfo("Invalid class name", field)
    else
        null
}
