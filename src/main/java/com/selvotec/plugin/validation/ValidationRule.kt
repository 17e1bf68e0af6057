/*
 * Holds a rule name and whether completing it should append a colon for parameters.
 */
package com.selvotec.plugin.validation

open class ValidationRule(val name: String, private val asksParameters: Boolean = false) {
    val completionAddition get() = if (asksParameters) ":" else ""

    companion object {
        val emptyList = emptyList<ValidationRule>()
    }
}
