/*
 * Pairs a resolved resource route with the PSI element it belongs to.
 */
package com.selvotec.plugin.routing.names

import com.intellij.psi.PsiElement
import com.selvotec.plugin.routing.models.Route

data class ResourceRouteElement(val route: Route, val element: PsiElement)
