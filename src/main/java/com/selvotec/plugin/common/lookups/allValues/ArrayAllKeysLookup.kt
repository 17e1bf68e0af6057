/*
 * Completion item that inserts key-value pairs as array entries, one per line, in the form quoted
 * key => value followed by a comma. Lines after the first get the calculateLastSpace prefix, and
 * the lookup string is built from the keys alone.
 */
package com.selvotec.plugin.common.lookups.allValues

import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.helpers.calculateLastSpace
import javax.swing.Icon

class ArrayAllKeysLookup(
    private val elementForSpaces: PsiElement,
    private val text: String,
    private val values: List<Pair<String, String>>,
    quoteChar: Char,
    private val icon: Icon
) : BaseAllStringsLookup(quoteChar) {

    override fun getLookupStr() = "add_all_" + values.joinToString("_") { it.first }

    override fun getCodeToAdd(): String {
        val space = elementForSpaces.calculateLastSpace()
        // The pair (id, 1) with quote ' gives 'id' => 1,; the value text is inserted as written,
        // without quotes.
        return values.mapIndexed { index, s ->
            if (index == 0){
                "$quoteChar${s.first}$quoteChar => ${s.second},"
            } else {
                "$space$quoteChar${s.first}$quoteChar => ${s.second},"
            }
        }.joinToString("\n")
    }

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = text
        presentation.icon = icon
        // A single pair shows no field count.
        if (values.size > 1){
            presentation.tailText = " (" + values.size + " fields)"
        }
    }
}
