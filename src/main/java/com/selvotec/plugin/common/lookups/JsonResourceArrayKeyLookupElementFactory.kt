/*
 * Produces JsonResourceArrayKeyLookup items with the Laravel icon. The key comes from the
 * completion string's lookup text, the type text from its gray text, and the quote character from
 * the target.
 */
package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import icons.LaravelIcons

class JsonResourceArrayKeyLookupElementFactory : StringLiteralLookupElementFactory {

    override fun create(string: CompletionString, target: CompletionTarget): LookupElement {
        return JsonResourceArrayKeyLookup(
            string.lookup,
            target.quoteChar,
            LaravelIcons.laravel,
            string.grayText
        )
    }

    companion object {
        /**
         * The class holds no fields, so one shared instance serves all callers.
         */
        val INSTANCE = JsonResourceArrayKeyLookupElementFactory()
    }
}
