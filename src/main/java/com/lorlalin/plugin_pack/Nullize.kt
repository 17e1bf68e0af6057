/*
 * Returns null for a null or empty string and returns any other string as it is.
 */
package com.lorlalin.plugin_pack

fun String?.nullize(): String? = if (this.isNullOrEmpty()) null else this
