package com.selvotec.plugin.extension.symbols

import com.intellij.model.Pointer
import com.intellij.model.Symbol
import com.intellij.platform.backend.navigation.NavigationRequest
import com.intellij.platform.backend.navigation.NavigationTarget
import com.intellij.psi.NavigatablePsiElement

/** A symbol standing for a Laravel string key (config, translation, route name) declared or used at [element]. */
abstract class BaseLaravelStringSymbol(val element: NavigatablePsiElement) : Symbol, NavigationTarget {
    override fun createPointer(): Pointer<out BaseLaravelStringSymbol> = Pointer.hardPointer(this)

    override fun navigationRequest(): NavigationRequest? = element.navigationRequest()
}
