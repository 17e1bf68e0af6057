/*
 * Turns each module of the module system into a view root named by the module's alias and pointing
 * at resources/views under the module's project path; modules with no project path are dropped.
 */
package com.selvotec.plugin.extension.settings.modules.views

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.ModuleSystem
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewRoot

class ComposerDirectoryNamespaceProjectViews(
    settings: LaravelIdeaSettings,
    private val moduleSystem: ModuleSystem,
) : ProjectViews(settings) {
    override fun getViewRoots(): List<ProjectViewRoot> {
        return moduleSystem.modules.mapNotNull { alias ->
            alias.getProjectPath(settings)?.let { ProjectViewRoot(alias.alias, "$it/resources/views") }
        }
    }
}
