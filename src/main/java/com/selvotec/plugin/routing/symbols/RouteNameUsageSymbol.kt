/*
 * Shows a route-name usage in navigation lists as its element text shortened by
 * getValuePresentation with a limit of 100, with the file path as location and the route icon.
 */
package com.selvotec.plugin.routing.symbols

import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.NavigatablePsiElement
import com.selvotec.plugin.common.getValuePresentation
import com.selvotec.plugin.extension.symbols.BaseLaravelStringSymbol
import icons.LaravelIcons

class RouteNameUsageSymbol(element: NavigatablePsiElement, private val filePath: String) : BaseLaravelStringSymbol(element) {
    /**
     * The text is computed on first use and reused afterwards.
     */
    private val elementText: String by lazy { element.text.getValuePresentation(100) }

    override fun computePresentation(): TargetPresentation {
        return TargetPresentation
                .builder(elementText)
                .locationText(filePath)
                .icon(LaravelIcons.route)
                .presentation()
    }
}
