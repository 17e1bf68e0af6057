package com.selvotec.plugin.generation.ui.validators

/**
 * Validator that accepts any value
 */
class AlwaysCorrectValidator : ValueValidator {
    /**
     * Null means valid, so every value passes, including empty ones.
     */
    override fun validate(value: String): String? {
        return null
    }
}
