/*
 * Accepts an empty string, or one that isCorrectFqn approves, so blank passes.
 */
package com.selvotec.plugin.extension.ui

import com.selvotec.plugin.common.isCorrectFqn
import com.lorlalin.plugin_pack.ui.TextValidator

class OptionalFqnValidator : TextValidator {
    override fun checkString(s: String): Boolean {
        return s.isEmpty() || s.isCorrectFqn()
    }
}
