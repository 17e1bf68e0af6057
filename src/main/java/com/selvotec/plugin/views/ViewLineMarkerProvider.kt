/*
 * Receives the elements the platform offers for related-item markers and hands only whole files to
 * ViewLineMarkers, which adds the markers to the result. Any other element gets none.
 */
package com.selvotec.plugin.views

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/** Puts the "Find usages" gutter icon of [ViewLineMarkers] on view files. */
class ViewLineMarkerProvider : RelatedItemLineMarkerProvider() {
    override fun collectNavigationMarkers(
        psiFile: PsiElement,
        result: MutableCollection<in RelatedItemLineMarkerInfo<*>>
    ) {
        if (psiFile !is PsiFile) return

        ViewLineMarkers.showLineMarkers(psiFile, result)
    }
}
