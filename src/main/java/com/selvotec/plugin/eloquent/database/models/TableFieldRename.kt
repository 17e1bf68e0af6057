/*
 * Pairs a field's current name with the name a rename gives it.
 */
package com.selvotec.plugin.eloquent.database.models

data class TableFieldRename(
    val name: String,
    val newName: String,
)
