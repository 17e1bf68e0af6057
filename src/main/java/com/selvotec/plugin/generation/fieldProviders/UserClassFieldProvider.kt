/*
 * Lists the distinct guard entries of the project's auth guards in an editable combo box. It
 * preselects the option's default or, when that is empty, the user class from the guards info. The
 * value read back is the editor text, which validate checks as a class FQN.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.FqnValidator
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField

// An editable list of the user classes of the auth guards, the default guard's one selected
class UserClassFieldProvider(option: CodeGenerationOption, settings: LaravelIdeaSettings) : FieldProvider {
    private val validator = FqnValidator()
    private val field = ComboBox<String>().apply {
        val guardsInfo = settings.authorization.getGuardsInfo(settings)
        guardsInfo.getGuards().distinct().forEach { addItem(it) }
        isEditable = true
        selectedItem = option.defaultValue.ifEmpty { guardsInfo.getUserClass() }
    }

    override fun createComponent(nameField: NameField): ComboBox<String> = field

    /**
     * Reads the editor item rather than the selected item, so typed text counts even before it is
     * committed.
     */
    override fun getStringValue(): String = field.editor.item?.toString() ?: ""

    override fun validate(): ValidationInfo? = if (validator.checkString(getStringValue())) null
    else ValidationInfo("Invalid class name", field)
}
