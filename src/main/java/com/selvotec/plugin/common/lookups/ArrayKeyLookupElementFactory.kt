/*
 * Builds ArrayKeyLookup items from a completion string and target. The string's lookup text
 * becomes the key and its gray text becomes the type text. The quote character comes from the
 * target, while the icon and case sensitivity are fixed per factory instance.
 */
package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import icons.LaravelIcons
import javax.swing.Icon

class ArrayKeyLookupElementFactory(
    private val icon: Icon = LaravelIcons.laravel,
    private val caseSensitive: Boolean = true
) : StringLiteralLookupElementFactory {
    override fun create(string: CompletionString, target: CompletionTarget): LookupElement {
        return ArrayKeyLookup(
            string.lookup,
            target.quoteChar,
            icon,
            typeText = string.grayText,
            caseSensitive = caseSensitive
        )
    }

    companion object {
        /**
         * Shared default with the Laravel icon and case-sensitive matching.
         */
        val INSTANCE = ArrayKeyLookupElementFactory()
    }
}
