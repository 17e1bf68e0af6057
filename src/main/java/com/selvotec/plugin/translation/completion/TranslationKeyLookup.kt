package com.selvotec.plugin.translation.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.selvotec.plugin.common.getValuePresentation
import icons.LaravelIcons

// A translation key with its main translation; the quote char of the literal is escaped on insert
class TranslationKeyLookup(private val key: String, private val value: String, private val quoteChar: Char) : LookupElement() {
    override fun getLookupString(): String = key.replace("$quoteChar", "\\$quoteChar")

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = key
        presentation.typeText = value.getValuePresentation(50)
        presentation.icon = LaravelIcons.translation
    }
}
