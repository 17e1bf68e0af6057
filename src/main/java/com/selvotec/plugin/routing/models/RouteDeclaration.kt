/*
 * Pairs a Route with its declaring PSI element, navigating only when that element is Navigatable.
 */
package com.selvotec.plugin.routing.models

import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement

data class RouteDeclaration(val route: Route, val declaration: PsiElement) {
    fun canNavigate(): Boolean = (declaration as? Navigatable)?.canNavigateToSource() ?: false

    fun navigate(): Unit? = (declaration as? Navigatable)?.navigate(true)
}
