/*
 * Presents one translation key declaration as a navigation target: the declared value is the
 * title, the file path the location, with the translation icon.
 */
package com.selvotec.plugin.extension.symbols.translation

import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.NavigatablePsiElement
import com.selvotec.plugin.common.getValuePresentation
import com.selvotec.plugin.extension.symbols.BaseLaravelStringSymbol

import icons.LaravelIcons

class TranslationKeySymbol(element: NavigatablePsiElement, private val value: String, private val filePath: String) :
    BaseLaravelStringSymbol(element) {
    /**
     * Unlike the usage symbols, the title comes from the stored value string rather than element
     * text, and is rebuilt on each call.
     */
    override fun computePresentation(): TargetPresentation = TargetPresentation.builder(value.getValuePresentation(100))
        .locationText(filePath)
        .icon(LaravelIcons.translation)
        .presentation()
}
