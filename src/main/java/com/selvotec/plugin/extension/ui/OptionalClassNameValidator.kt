/*
 * Accepts an empty string, or any string that isCorrectClassName approves, so blank passes.
 */
package com.selvotec.plugin.extension.ui

import com.selvotec.plugin.common.isCorrectClassName
import com.lorlalin.plugin_pack.ui.TextValidator

class OptionalClassNameValidator : TextValidator {
    override fun checkString(s: String): Boolean {
        return s.isEmpty() || s.isCorrectClassName()
    }
}
