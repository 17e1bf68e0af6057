/*
 * Pairs a route name with the PSI element that supplied it.
 */
package com.selvotec.plugin.routing.names

import com.intellij.psi.PsiElement

data class RouteNameElement(val name: String, val element: PsiElement)
