/*
 * Rejects blank values, including whitespace-only ones, with a message naming the field, and
 * returns null when the value is valid.
 */
package com.lorlalin.plugin_pack.container.editors.valueEdit

class NonEmptyStringValueEditValidator : ValueEditValidator<String> {
    override fun validate(value: String, fieldName: String): String? =
        if (value.isBlank()) "$fieldName should not be empty" else null
}
