/*
 * Accepts an empty string, or one that isCorrectDirectory approves, so blank passes.
 */
package com.selvotec.plugin.extension.ui

import com.lorlalin.plugin_pack.strings.isCorrectDirectory
import com.lorlalin.plugin_pack.ui.TextValidator

class OptionalDirectoryValidator : TextValidator {
    override fun checkString(s: String): Boolean {
        return s.isEmpty() || s.isCorrectDirectory()
    }
}
