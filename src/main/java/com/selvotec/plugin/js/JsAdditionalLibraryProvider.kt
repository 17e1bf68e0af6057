/*
 * Supplies extra JavaScript library roots for a project from the shared package library list,
 * filtered by the plugin settings.
 */
package com.selvotec.plugin.js

import com.intellij.lang.javascript.library.JSSyntheticLibraryProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider
import com.intellij.openapi.roots.SyntheticLibrary
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class JsAdditionalLibraryProvider : AdditionalLibraryRootsProvider(), JSSyntheticLibraryProvider {
    override fun getAdditionalProjectLibraries(project: Project): Collection<SyntheticLibrary> {

        val settings = LaravelIdeaSettings.getInstance(project)

        // Before settings are initialized, every library that getLibrary resolves is offered.
        // After that, a disabled plugin yields none, and otherwise only non-null
        // getLibraryIfEnabled results are kept.
        return if (!settings.isInitialized) libraries.mapNotNull { it.getLibrary() } else
                if (settings.disabled()) emptyList() else libraries.mapNotNull { it.getLibraryIfEnabled(project) }
    }
}
