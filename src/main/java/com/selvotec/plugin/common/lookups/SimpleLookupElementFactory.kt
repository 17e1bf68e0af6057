/*
 * Factory that turns each CompletionString into a SimpleLookup, using the factory's icon and case
 * flag together with the string's own lookup and gray text.
 */
package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import icons.LaravelIcons
import javax.swing.Icon

class SimpleLookupElementFactory(private val icon: Icon = LaravelIcons.laravel,
                                 private val caseSensitive: Boolean = true) : StringLiteralLookupElementFactory {
    /**
     * The target is not used, and each call builds a new element.
     */
    override fun create(string: CompletionString, target: CompletionTarget): LookupElement = SimpleLookup(string.lookup, icon, string.grayText, caseSensitive)

    companion object {
        val INSTANCE = SimpleLookupElementFactory()
        val INSTANCE_CASE_SENSITIVE = SimpleLookupElementFactory(caseSensitive = true)
    }
}
