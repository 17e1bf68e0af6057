/*
 * Route target naming a view, stored as "v:" plus the view name and shown unchanged in inlays.
 */
package com.selvotec.plugin.routing.models.targets

import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiManager
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.models.RouteTarget

data class RouteViewTarget(private val viewName: String) : RouteTarget {
    override fun convertToString(): String {
        return "v:$viewName"
    }

    override fun isValidInlayTarget(): Boolean {
        return true
    }

    override fun inlayText(): String {
        return viewName
    }

    override fun navigateElement(settings: LaravelIdeaSettings): NavigatablePsiElement? {
        // Resolves the name to a file through the module system's project views, then to its PSI
        // file; if either step fails, the result is null.
        return settings.moduleSystem.projectViews.getViewFile(viewName)?.let { file ->
            PsiManager.getInstance(settings.project).findFile(file)
        }
    }
}
