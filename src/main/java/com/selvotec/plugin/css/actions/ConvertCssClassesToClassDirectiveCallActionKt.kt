@file:JvmName("ConvertCssClassesToClassDirectiveCallActionKt")

package com.selvotec.plugin.css.actions

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlToken

// Value of the plain `class` attribute under the caret; null if it holds anything besides XML tokens
internal fun getAttributeValue(editor: Editor, file: PsiFile): XmlAttributeValue? {
    val caretOffset = editor.caretModel.offset
    // The leaf at the caret is a token inside the value, so its parent is the value itself.
    val element = file.findElementAt(caretOffset)?.parent
    val value = element as? XmlAttributeValue ?: return null

    val attribute = value.parent as? XmlAttribute
    // A value with no attribute parent also fails this check.
    if (attribute?.name != "class") return null

    // Only plain text is rewritten; any embedded non-token child rules the value out.
    if (value.children.any { it !is XmlToken }) return null

    return value
}
