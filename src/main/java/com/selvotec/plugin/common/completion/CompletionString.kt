/*
 * Holds one completion entry; toString gives only the lookup text, and cloneWithNewLookup keeps
 * the gray text.
 */
package com.selvotec.plugin.common.completion

class CompletionString(val lookup: String, val grayText: String = "") {
    override fun toString(): String {
        return this.lookup
    }
    fun cloneWithNewLookup(lookup: String): CompletionString = CompletionString(lookup, this.grayText)
}
