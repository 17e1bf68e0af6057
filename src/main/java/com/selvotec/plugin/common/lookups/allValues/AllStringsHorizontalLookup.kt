/*
 * Completion item that inserts all given values on one line as a quoted, comma-separated list,
 * shown with the caller's text, a field count and an icon.
 */
package com.selvotec.plugin.common.lookups.allValues

import com.intellij.codeInsight.lookup.LookupElementPresentation
import javax.swing.Icon

class AllStringsHorizontalLookup(
    private val text: String,
    private val values: List<String>,
    quoteChar: Char,
    private val icon: Icon
) : BaseAllStringsLookup(quoteChar) {
    override fun getLookupStr() = "add_all_horizontal_" + values.joinToString("_")

    /**
     * For values a and b with quote char ' this yields 'a', 'b'; an empty list yields an empty
     * string.
     */
    override fun getCodeToAdd() = values.joinToString(", ") { "$quoteChar$it$quoteChar" }

    override fun renderElement(presentation: LookupElementPresentation) {
        super.renderElement(presentation)

        presentation.itemText = text
        presentation.tailText = " (" + values.size + " fields)"
        presentation.icon = icon
    }
}
