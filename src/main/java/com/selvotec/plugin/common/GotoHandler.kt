/*
 * Contract for resolving go-to-declaration targets from an element and offset; the result may be
 * null.
 */
package com.selvotec.plugin.common

import com.intellij.psi.PsiElement

interface GotoHandler {
    fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>?
}
