/*
 * Defines the contract under which a provider adds related-item line markers for one PhpClass.
 */
package com.selvotec.plugin.extension.lineMarkers

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

interface PhpClassLineMarkersProvider {
    /**
     * Implementations add zero or more markers to result.
     */
    fun addEventListeners(settings: LaravelIdeaSettings, phpClass: PhpClass, result: MutableCollection<in RelatedItemLineMarkerInfo<PsiElement>>)
}
