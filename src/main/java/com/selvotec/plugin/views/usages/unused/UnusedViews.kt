/*
 * Finds the views that nothing references, as a map from view name to its file. Each referenced
 * view name is expanded into its possible paths, and a project view counts as used when any of its
 * own possible paths is in that set.
 */
package com.selvotec.plugin.views.usages.unused

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.views.usages.ViewUsages

object UnusedViews {
    fun getUnusedViews(settings: LaravelIdeaSettings): Map<String, VirtualFile> {
        val projectViews = settings.moduleSystem.projectViews

        val usedFileNames = ViewUsages.getAllUsedViews(settings.project)
            .flatMap { viewName -> projectViews.getPossibleViewPaths(viewName) }
            .toSet()

        val ignoreUnusedViews = settings.state.ignoreUnusedViews

        // Namespaced, component, livewire, error and auth views are never reported
        return projectViews
            .allViews
            .distinct()
            .filter { !it.contains(':') }
            .filter { !it.contains("components.") }
            .filter { !it.startsWith("livewire.") }
            .filter { !it.startsWith("errors.") }
            .filter { !it.startsWith("auth.") }
            .filter { projectViews.getPossibleViewPaths(it).none { realPath -> realPath in usedFileNames } }
            .mapNotNull { viewName -> projectViews.getViewFile(viewName)?.let { viewName to it } }
            .filter { ignoreUnusedViews[it.first] == null }
            .toMap()
    }
}
