/*
 * Accepts any string except the empty one; whitespace passes.
 */
package com.lorlalin.plugin_pack.ui

class NotEmptyValidator private constructor() : TextValidator {
    override fun checkString(s: String) = s.isNotEmpty()

    companion object {
        val INSTANCE = NotEmptyValidator()
    }
}
