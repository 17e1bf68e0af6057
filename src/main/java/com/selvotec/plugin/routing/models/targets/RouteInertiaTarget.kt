/*
 * Route target for an Inertia page, stored with an "i:" prefix that RouteTargetFactory maps back
 * to its Inertia factory. Navigation yields null unless the InertiaPackage service exists and is
 * enabled.
 */
package com.selvotec.plugin.routing.models.targets

import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiManager
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.inertia.InertiaPackage
import com.selvotec.plugin.routing.models.RouteTarget

data class RouteInertiaTarget(private val target: String): RouteTarget {
    override fun convertToString(): String {
        return "i:$target"
    }

    override fun isValidInlayTarget(): Boolean {
        return true
    }

    override fun inlayText(): String {
        // Keeps the text after the last backslash, so "Admin\Users" shows as "Users"; a name with
        // no backslash is shown whole.
        return target.substringAfterLast("\\")
    }

    override fun navigateElement(settings: LaravelIdeaSettings): NavigatablePsiElement? {
        return settings.project.getService(InertiaPackage::class.java)
            ?.takeIf { it.enabled() }
            ?.pages?.getPageFiles(target)?.firstNotNullOfOrNull { file ->
                PsiManager.getInstance(settings.project).findFile(file)
            }
    }
}
