/*
 * validate returns an error message, or null when the value is valid.
 */
package com.selvotec.plugin.generation.ui.validators

interface ValueValidator {
    fun validate(value: String): String?
}
