package com.selvotec.plugin.generation.ui.validators

import kotlin.text.Regex

/**
 * Allows only latin letters, digits, hyphens, underscores and spaces in the migration name
 */
class MigrationNameValidator : ValueValidator {
    override fun validate(value: String) = when {
        // At least one character is required; empty values, dots and slashes fail.
        !value.matches(Regex("^[a-zA-Z0-9\\-_ ]+\$")) -> "Invalid migration name"
        else -> null
    }
}
