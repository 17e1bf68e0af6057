/*
 * A plain string completion item with a configurable icon, optional gray type text and a
 * case-sensitivity flag, plus a way to copy it under another lookup string.
 */
package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.selvotec.plugin.common.getValuePresentation
import icons.LaravelIcons
import javax.swing.Icon

class SimpleLookup(private val lookup: String,
                   private val icon: Icon = LaravelIcons.laravel,
                   private val grayText: String? = null,
                   private val caseSensitive: Boolean = true) : LookupElement() {

    override fun getLookupString(): String = lookup

    override fun renderElement(presentation: LookupElementPresentation) {
        // A null grayText leaves the type text null; otherwise the text goes through
        // getValuePresentation with a limit of 50.
        presentation.setTypeText(grayText?.getValuePresentation(50))
        presentation.icon = icon
        // Called last because the base implementation sets the item text to the lookup string.
        super.renderElement(presentation)
    }

    override fun isCaseSensitive(): Boolean = caseSensitive

    /**
     * Keeps the icon, gray text and case flag, and replaces only the lookup string.
     */
    fun cloneWithNewLookup(newLookup: String): SimpleLookup = SimpleLookup(newLookup, icon, grayText, caseSensitive)
}
