/*
 * Feeds Laravel view names into the IDE's name-based navigation. getNames lists every known view
 * with " view" appended, and getItemsByName accepts only names carrying that suffix. It strips the
 * suffix and resolves the view file. Both return nothing when the plugin is disabled for the
 * project.
 */
package com.selvotec.plugin.views

import com.intellij.ide.projectView.PresentationData
import com.intellij.navigation.ChooseByNameContributor
import com.intellij.navigation.ItemPresentation
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.selvotec.plugin.common.virtualFiles.getFileLocationString
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons

class ViewGoToSymbolsContributor : ChooseByNameContributor {
    override fun getNames(project: Project, includeNonProjectItems: Boolean): Array<String> {
        val settings = LaravelIdeaSettings.getInstance(project)
        if (settings.disabled()) return emptyArray()
        // Non-project items widen the list to all views; otherwise only views in the project are
        // offered.
        val views = if (includeNonProjectItems) settings.moduleSystem.projectViews.projectViewsInfo
        else settings.moduleSystem.projectViews.onlyProjectViewsInfo
        // A view "users.index" is offered as "users.index view".
        return views.getAllViews(settings).map { "$it$suffix" }.toTypedArray()
    }

    override fun getItemsByName(name: String, pattern: String, project: Project, includeNonProjectItems: Boolean): Array<NavigationItem> {
        // Names from other contributors lack the suffix and are rejected before settings are
        // touched.
        if (!name.endsWith(suffix)) return emptyArray()
        val settings = LaravelIdeaSettings.getInstance(project)
        if (settings.disabled()) return emptyArray()
        val viewName = name.removeSuffix(suffix)
        // An unresolvable name yields no items rather than a null entry.
        val viewFile = settings.moduleSystem.projectViews.getViewFile(viewName) ?: return emptyArray()
        return arrayOf(ViewNavigationItem(viewName, viewFile, project))
    }

    private class ViewNavigationItem constructor(
            private val name: String,
            private val file: VirtualFile,
            private val project: Project
    ) : NavigationItem {
        override fun getName(): String = name
        override fun canNavigate(): Boolean {
            return true
        }

        override fun canNavigateToSource(): Boolean {
            return true
        }

        /**
         * Does nothing when no PSI file exists for the virtual file.
         */
        override fun navigate(requestFocus: Boolean) {
            (PsiManager.getInstance(project).findFile(file) ?: return).navigate(true)
        }

        override fun getPresentation(): ItemPresentation {
            // Shows the view name, the file's location string and the view icon.
            return PresentationData(name, file.getFileLocationString(project), LaravelIcons.view, null)
        }
    }

    companion object {
        private const val suffix = " view"
    }
}
