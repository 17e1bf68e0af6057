/*
 * Adapts a TextValidator to field validation: a failing value yields the custom message or
 * "Invalid <fieldName>", and a passing value yields null.
 */
package com.lorlalin.plugin_pack.container.editors.valueEdit

import com.lorlalin.plugin_pack.ui.TextValidator

class StringValueEditValidator(
    private val validator: TextValidator,
    private val errorMessage: String? = null,
) : ValueEditValidator<String> {
    override fun validate(value: String, fieldName: String): String? {
        if (!validator.checkString(value)) {
            return errorMessage ?: "Invalid $fieldName"
        }
        return null
    }
}
