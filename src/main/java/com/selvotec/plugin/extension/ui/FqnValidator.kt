/*
 * Adapts isCorrectFqn to TextValidator; the General settings page uses it for the controller base
 * class field.
 */
package com.selvotec.plugin.extension.ui

import com.selvotec.plugin.common.isCorrectFqn
import com.lorlalin.plugin_pack.ui.TextValidator

class FqnValidator : TextValidator {
    public override fun checkString(s: String): Boolean {
        return s.isCorrectFqn()
    }
}
