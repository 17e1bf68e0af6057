/*
 * Accepts every string, including empty ones.
 */
package com.lorlalin.plugin_pack.ui

class NullValidator private constructor() : TextValidator {
    override fun checkString(s: String) = true

    companion object {
        val INSTANCE = NullValidator()
    }
}
