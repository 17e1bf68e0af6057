/*
 * Pairs a value with the set of objects it was derived from. addDeps returns a copy holding the
 * union, or the same instance when deps is empty.
 */
package com.selvotec.plugin.common.stringValues

data class ResultWithDependencies<T>(
    val value: T,
    val dependencies: Set<Any> = emptySet()
) {
    fun addDeps(deps: Collection<Any>): ResultWithDependencies<T> {
        return if (deps.isEmpty()) this
        else ResultWithDependencies(value, dependencies + deps)
    }
}
