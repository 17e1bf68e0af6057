/*
 * Checks a single text entry. If the entry contains the separator, the part before it must pass
 * FqnValidator and the part after it must pass ValidPhpIdentifierNameValidator. Otherwise the
 * whole entry must pass ValidPhpIdentifierNameValidator.
 */
package com.selvotec.plugin.eloquent.ui

import com.selvotec.plugin.extension.ui.FqnValidator
import com.selvotec.plugin.extension.ui.ValidPhpIdentifierNameValidator
import com.lorlalin.plugin_pack.ui.TextValidator

internal class ValidFqnWithIdentifierValidator(private val separator: String) : TextValidator {
    override fun checkString(s: String): Boolean {
        return try {
            if (s.contains(separator)) {
                // With limit = 2, only the first separator splits the text: "A\B::c::d" gives fqn
                // "A\B" and field "c::d".
                val (fqn, field) = s.split(separator, limit = 2)
                FqnValidator().checkString(fqn) && ValidPhpIdentifierNameValidator().checkString(field)
            } else {
                ValidPhpIdentifierNameValidator().checkString(s)
            }
        } catch (e: IndexOutOfBoundsException) {
            false
        }

    }
}
