/*
 * Rejects empty input, and otherwise accepts a string only when every part from directorySplit
 * passes isCorrectDirectory.
 */
package com.selvotec.plugin.extension.ui

import com.lorlalin.plugin_pack.strings.directorySplit
import com.lorlalin.plugin_pack.strings.isCorrectDirectory
import com.lorlalin.plugin_pack.ui.TextValidator

class MultipleDirectoryValidator : TextValidator {
    override fun checkString(s: String): Boolean {
        if (s.isEmpty()) {
            return false
        }

        return s.directorySplit().all { it.isCorrectDirectory() }
    }
}
