/*
 * Builds a TranslationKeyLookup from each completion string, passing the literal's quote character
 * so that character can be escaped inside the inserted key.
 */
package com.selvotec.plugin.translation.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory

object TranslationKeysStringCompletionFactory : StringLiteralLookupElementFactory {
    override fun create(string: CompletionString, target: CompletionTarget): LookupElement =
        TranslationKeyLookup(string.lookup, string.grayText, target.quoteChar)
}
