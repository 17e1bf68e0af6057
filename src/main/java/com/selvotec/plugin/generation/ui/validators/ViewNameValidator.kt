package com.selvotec.plugin.generation.ui.validators

import com.lorlalin.plugin_pack.strings.changeAllDelimitersTo
import com.lorlalin.plugin_pack.strings.isCorrectFileName

/**
 * Checks view name, delimiters are converted to dots before the check
 */
class ViewNameValidator: ValueValidator {

    override fun validate(value: String) = when {
        !check(value) -> "Invalid view name"
        else -> null
    }

    /**
     * Delimiters become dots before the file name check, so validate and direct callers apply one
     * rule.
     */
    fun check(value: String) = value.changeAllDelimitersTo('.').isCorrectFileName()

    companion object {
        val INSTANCE = ViewNameValidator()
    }
}
