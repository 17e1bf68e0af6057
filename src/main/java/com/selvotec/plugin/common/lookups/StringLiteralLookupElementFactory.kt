/*
 * Contract for turning completion strings into lookup elements. Implementers supply only the
 * CompletionString variant, and plain strings are wrapped and routed to it.
 */
package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget

interface StringLiteralLookupElementFactory {
    fun create(string: CompletionString, target: CompletionTarget): LookupElement
    fun create(s: String, target: CompletionTarget): LookupElement {
        return create(CompletionString(s), target)
    }
}
