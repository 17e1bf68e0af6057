/*
 * An existing property or parameter that could supply the dependency; isProperty tells which.
 */
package com.selvotec.plugin.extension.intentions.convert_facades

data class ExistingDependencyCandidate(
    val name: String,
    val isProperty: Boolean
)
