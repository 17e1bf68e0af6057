/*
 * Array-key completion item whose code addition assigns the same-named property: key name produces
 * name => $this->name.
 */
package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.lookup.LookupElementPresentation
import javax.swing.Icon

class JsonResourceArrayKeyLookup(
    private val value: String,
    quoteChar: Char,
    private val icon: Icon,
    private val grayText: String? = null
) : StringLookupWithCodeAddition(value, quoteChar) {
    override fun getCodeToAdd(): String {
        // The backslash keeps the dollar sign literal rather than starting a Kotlin string
        // template.
        return " => \$this->${value}"
    }

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = value
        presentation.icon = icon
        presentation.typeText = grayText
    }
}
