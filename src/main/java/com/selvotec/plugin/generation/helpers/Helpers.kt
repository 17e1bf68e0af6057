/*
 * Applies pending PSI changes to a file's document, then reformats one element in it.
 */
package com.selvotec.plugin.generation.helpers

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager

fun commitAndReformat(project: Project, file: PsiFile, psiElement: PsiElement): PsiElement? {
    val psiDocumentManager = PsiDocumentManager.getInstance(project)
    // Null is returned when the file has no backing document.
    val document = psiDocumentManager.getDocument(file) ?: return null
    // The document is brought in sync with the PSI tree before CodeStyleManager reformats the
    // element.
    psiDocumentManager.doPostponedOperationsAndUnblockDocument(document)

    val codeStyleManager = CodeStyleManager.getInstance(project)

    return codeStyleManager.reformat(psiElement, true)
}
