/*
 * Small PSI element helpers: a PHP true check, line indentation and a document line lookup.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.jetbrains.php.lang.psi.elements.ConstantReference
import com.lorlalin.plugin_pack.strings.getAllAfter

/**
 * Null and any element other than a reference to \true give false.
 */
fun PsiElement?.isTrue() =
    when (this) {
        is ConstantReference -> this.fqn == "\\true"
        else -> false
    }

// Indentation after the nearest preceding line break, searching back through siblings and then parents.
fun PsiElement.calculateLastSpace(): String {
    var ws: PsiElement? = this
    while (ws != null) {
        if (ws is PsiWhiteSpace) {
            if (ws.text.contains('\n'))
                return ws.text.getAllAfter('\n')
        }
        // Earlier siblings are tried before climbing to the parent.
        ws = ws.prevSibling ?: ws.parent
    }
    // Eight spaces when no line-breaking whitespace lies before the element.
    return "        "
}


fun PsiElement.getLineNumber(project: Project): Int? {
    val document =
        PsiDocumentManager.getInstance(project).getDocument(containingFile)
    // Null if the file has no document; the index is zero-based.
    return document?.getLineNumber(this.textRange.startOffset)
}
