/*
 * Checks a value and returns an error message, or null when none.
 */
package com.lorlalin.plugin_pack.container.editors.valueEdit

fun interface ValueEditValidator<T> {
    fun validate(value: T, fieldName: String): String?
}
