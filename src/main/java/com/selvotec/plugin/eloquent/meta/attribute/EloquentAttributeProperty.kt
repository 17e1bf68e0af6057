/*
 * Holds an attribute's name, types, writability and defining methods; propertyType is the first
 * type, or mixed when there is none.
 */
package com.selvotec.plugin.eloquent.meta.attribute

import com.jetbrains.php.lang.psi.elements.Method

data class EloquentAttributeProperty(
    val name: String,
    val types: List<String>,
    val isReadOnly: Boolean,
    val relatedMethods: List<Method>,
) {
    val propertyType: String
        get() = types.firstOrNull() ?: "mixed"
}
