/*
 * Checks a directory name with isCorrectDirectory and returns an error message, or null when the
 * name passes.
 */
package com.selvotec.plugin.generation.ui.validators

import com.lorlalin.plugin_pack.strings.isCorrectDirectory

class DirectoryNameValidator : ValueValidator {

    override fun validate(value: String) = when {
        !value.isCorrectDirectory() -> "Invalid directory name"
        else -> null
    }

    companion object {
        val INSTANCE = DirectoryNameValidator()
    }
}
