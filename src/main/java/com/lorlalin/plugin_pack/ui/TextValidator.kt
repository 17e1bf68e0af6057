/*
 * Predicate that decides whether a piece of entered text is acceptable.
 */
package com.lorlalin.plugin_pack.ui

fun interface TextValidator {
    fun checkString(text: String): Boolean
}
