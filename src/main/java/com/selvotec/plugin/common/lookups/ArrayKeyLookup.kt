/*
 * Completion item for an array key. It shows the key with an icon and optional type text, and
 * hands the base class its quote character and a code addition, " => " unless another is given.
 */
package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.lookup.LookupElementPresentation
import javax.swing.Icon

class ArrayKeyLookup(
    val value: String,
    quoteChar: Char,
    private val icon: Icon,
    private val additionText: String = " => ",
    private val typeText: String? = null,
    private val caseSensitive: Boolean = true
) : StringLookupWithCodeAddition(value, quoteChar) {
    override fun getCodeToAdd(): String {
        return additionText
    }

    /**
     * Configurable so the typed prefix can match keys regardless of case.
     */
    override fun isCaseSensitive(): Boolean {
        return caseSensitive
    }

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = value
        presentation.icon = icon
        presentation.typeText = typeText
    }
}
