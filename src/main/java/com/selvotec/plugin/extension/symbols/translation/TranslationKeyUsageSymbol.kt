/*
 * Presents one translation key usage as a navigation target, titled with the usage element's text,
 * located by its file path, with the translation icon.
 */
package com.selvotec.plugin.extension.symbols.translation

import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.NavigatablePsiElement
import com.selvotec.plugin.common.getValuePresentation
import com.selvotec.plugin.extension.symbols.BaseLaravelStringSymbol

import icons.LaravelIcons

class TranslationKeyUsageSymbol(element: NavigatablePsiElement, private val filePath: String) :
    BaseLaravelStringSymbol(element) {
    /**
     * Lazy, so the text is read and shortened only on first presentation and the same string is
     * reused afterwards.
     */
    private val elementText by lazy { element.text.getValuePresentation(100) }

    override fun computePresentation(): TargetPresentation = TargetPresentation.builder(elementText)
        .locationText(filePath)
        .icon(LaravelIcons.translation)
        .presentation()
}
