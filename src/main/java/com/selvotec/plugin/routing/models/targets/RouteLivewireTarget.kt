/*
 * Route target for a Livewire component, stored with an "l:" prefix so RouteTargetFactory can
 * rebuild it. Navigation first treats the target as a PHP class name, then falls back to the
 * sources that LivewireSettings registers for that component name.
 */
package com.selvotec.plugin.routing.models.targets

import com.intellij.psi.NavigatablePsiElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.models.RouteTarget

data class RouteLivewireTarget(private val target: String): RouteTarget {
    override fun convertToString(): String {
        return "l:$target"
    }

    override fun isValidInlayTarget(): Boolean {
        return true
    }

    override fun inlayText(): String {
        return target.substringAfterLast("\\")
    }

    override fun navigateElement(settings: LaravelIdeaSettings): NavigatablePsiElement? {
        // navigate to a component class
        if (target.looksLikeARealClassFqn()) {
            val phpClass = settings.phpIndex.getClassByFQNFiltered(target)
            if (phpClass != null)
                return phpClass
        }

        // navigate to livewire component
        return LivewireSettings.getInstance(settings.project)?.components
            ?.let { livewire ->
                livewire.getComponentSources(target)?.let { sources ->
                    sources.filterIsInstance<PhpClass>().firstOrNull()
                        ?: sources.firstOrNull() as? NavigatablePsiElement
                }
            }
    }
}
