/*
 * Contract for types that produce a copy of themselves as T.
 */
package com.lorlalin.plugin_pack

interface Copyable<T> {
    fun createCopy(): T
}
