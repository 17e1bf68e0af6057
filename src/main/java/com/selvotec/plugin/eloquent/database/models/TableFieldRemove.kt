/*
 * Data class holding only a field name; equality and hashing use that name.
 */
package com.selvotec.plugin.eloquent.database.models

data class TableFieldRemove(
    val name: String,
)
