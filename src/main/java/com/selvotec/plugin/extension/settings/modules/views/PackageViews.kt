/*
 * Gathers package view folders and suffixes: a fresh PackageViewsVisitor walks the children of
 * each subclass of the framework service provider, and the per-class results are merged into one
 * ProjectViewInfo.
 */
package com.selvotec.plugin.extension.settings.modules.views

import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewInfo

class PackageViews(
    private val settings: LaravelIdeaSettings
) {
    fun getPackageViewFolders(): ProjectViewInfo {
        return settings.phpIndex
            .getAllSubPhpClasses(FrameworkClasses.serviceProvider)
            .map {
                // Allows cancellation between providers.
                checkProcessCancelled()

                val visitor = PackageViewsVisitor(settings)
                it.acceptChildren(visitor)
                visitor.info
            }.let {
                // Roots are concatenated with duplicates kept, while suffixes are deduplicated
                // into a set.
                ProjectViewInfo(it.flatMap(ProjectViewInfo::viewRoots), it.flatMap(ProjectViewInfo::suffixes).toSet())
            }
    }
}
