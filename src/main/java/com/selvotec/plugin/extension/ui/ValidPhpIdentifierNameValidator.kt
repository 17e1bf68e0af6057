/*
 * Accepts only strings that isValidPhpIdentifier approves; unlike the optional validators, empty
 * input gets no special case.
 */
package com.selvotec.plugin.extension.ui

import com.selvotec.plugin.common.isValidPhpIdentifier
import com.lorlalin.plugin_pack.ui.TextValidator

class ValidPhpIdentifierNameValidator : TextValidator {
    override fun checkString(s: String): Boolean {
        return s.isValidPhpIdentifier()
    }
}
