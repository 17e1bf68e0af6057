/*
 * Holds one directory of Blade component views with its namespace and prefix, and lists the view
 * files found there through the shared blade view info.
 */
package com.selvotec.plugin.extension.settings.dynamic.blade

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewInfo
import com.selvotec.plugin.extension.settings.modules.views.models.ViewFile

class BladeComponentRoot(val path: String, val namespace: String, val prefix: String = "") {
    fun getAllViews(settings: LaravelIdeaSettings): List<ViewFile> {
        val viewsInfo = ProjectViewInfo.bladeInfo

        // A path that the settings cannot resolve makes the whole call return an empty list before
        // the directory scan runs.
        return viewsInfo.getAllDirectoryViews(
            namespace,
            settings.getProjectFile(path) ?: return listOf(),
            settings.frameworkVersion().hasComponentsIndexFileSuffix(),
            settings.frameworkVersion().hasComponentsIndexFileSuffix()
        )
    }
}
