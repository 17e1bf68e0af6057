/*
 * Completion entry for a dynamic through-relation method: it inserts the method name followed by
 * "()", shows the same text with the related class name as type text, and uses the Eloquent icon
 * unless another is given.
 */
package com.selvotec.plugin.eloquent.relations

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import icons.LaravelIcons
import javax.swing.Icon

class DynamicThroughRelationMethodLookup(
    private val methodName: String,
    private val relatedClassName: String,
    private val icon: Icon = LaravelIcons.eloquent
) : LookupElement() {

    override fun getLookupString() = "$methodName()"

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = "$methodName()"
        presentation.icon = icon
        presentation.typeText = relatedClassName
    }
}
