/*
 * Completion item that inserts all given values one per line, each quoted and followed by a comma.
 * Every line after the first is prefixed with the string that calculateLastSpace returns for
 * elementForSpaces.
 */
package com.selvotec.plugin.common.lookups.allValues

import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.helpers.calculateLastSpace
import javax.swing.Icon

class AllStringsVerticalLookup(
    private val elementForSpaces: PsiElement,
    private val text: String,
    private val values: List<String>,
    quoteChar: Char,
    private val icon: Icon
) : BaseAllStringsLookup(quoteChar) {

    override fun getLookupStr() = "add_all_vertical_" + values.joinToString("_")

    override fun getCodeToAdd(): String {
        val space = elementForSpaces.calculateLastSpace()
        // For a and b with quote ' the result is 'a', then a newline, then the prefix followed by
        // 'b',; only the first line has no prefix.
        return values.mapIndexed { index, s ->
            if (index == 0){
                "$quoteChar$s$quoteChar,"
            } else {
                "${space}$quoteChar$s$quoteChar,"
            }
        }.joinToString("\n")
    }

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = text
        presentation.tailText = " (" + values.size + " fields)"
        presentation.icon = icon
    }
}
