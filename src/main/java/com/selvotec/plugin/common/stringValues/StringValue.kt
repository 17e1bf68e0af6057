/*
 * Holds resolved text with its dependencies. `addDeps` returns the same instance when nothing is
 * added and a new copy otherwise.
 */
package com.selvotec.plugin.common.stringValues

class StringValue(
    val value: String,
    val dependencies: List<Any> = listOf(),
) {
    fun addDeps(deps: List<Any>): StringValue =
        if (deps.isEmpty()) this
        else StringValue(value, dependencies + deps)

    override fun toString(): String = value
}
