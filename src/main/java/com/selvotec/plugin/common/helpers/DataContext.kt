/*
 * Finds the PSI leaf at the primary caret of the editor in a data context. It returns null when
 * the context holds no editor or no PSI file, or when no element sits at that offset.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

fun DataContext.getPsiElement(): PsiElement? {
    val caretPosition =
        (this.getData(PlatformDataKeys.EDITOR) as? Editor)?.caretModel?.primaryCaret?.offset
            ?: return null

    return (this.getData(PlatformDataKeys.PSI_FILE) as? PsiFile)?.findElementAt(caretPosition)
}
