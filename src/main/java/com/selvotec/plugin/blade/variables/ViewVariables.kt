/*
 * Holds a view's variable names, split into non-declared and declared names for lookup.
 */
package com.selvotec.plugin.blade.variables

class ViewVariables(val nonDeclared: Set<String>, private val declared: Set<String>) {
    companion object {
        val EMPTY = ViewVariables(emptySet(), emptySet())
    }

    fun contains(varName: String) = varName in nonDeclared || varName in declared
}
