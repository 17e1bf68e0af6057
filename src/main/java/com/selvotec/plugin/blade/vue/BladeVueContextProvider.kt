/*
 * Decides whether Vue poly-symbol context is forbidden for a file, and consults the project's
 * Blade component manager only for Blade templates.
 */
package com.selvotec.plugin.blade.vue

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.polySymbols.context.PolyContextProvider
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class BladeVueContextProvider : PolyContextProvider {
    override fun isForbidden(contextFile: VirtualFile, project: Project): Boolean {
        if (!contextFile.getName().endsWith(".blade.php")) return false

        // A missing manager yields false, so the context stays allowed.
        return LaravelIdeaSettings.getInstance(project).bladeComponentManager?.injectionAllowed() ?: false
    }
}
