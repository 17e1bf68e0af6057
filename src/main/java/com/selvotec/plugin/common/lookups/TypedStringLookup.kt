/*
 * Completion item that shows a fixed type string as gray text next to the lookup string, with a
 * configurable icon.
 */
package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import icons.LaravelIcons
import javax.swing.Icon

class TypedStringLookup(private val lookup: String,
                        private val type: String,
                        private val icon: Icon = LaravelIcons.laravel) : LookupElement() {

    override fun getLookupString(): String = lookup

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.icon = icon
        presentation.setTypeText(type)
        // The base implementation fills the item text with the lookup string after the icon and
        // type are set.
        super.renderElement(presentation)
    }
}
