/*
 * Shows an editor action only for Blade files in projects where the plugin is enabled, and on
 * invocation finds where that Blade view is used. It resolves the file's view name through the
 * project's module system and looks up usage elements with ViewUsages. When exactly one navigable
 * usage exists it jumps straight there. Otherwise it starts the IDE's standard find-usages search
 * on the Blade file itself.
 */
package com.selvotec.plugin.blade.actions

import com.intellij.find.findUsages.FindUsagesManager
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.search.ProjectScope
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.views.usages.ViewUsages
import icons.LaravelIcons

class GoToViewUsagesAction : AnAction() {
    init {
        templatePresentation.icon = LaravelIcons.blade
    }

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = isEnabled(e)
    }

    private fun isEnabled(e: AnActionEvent): Boolean {
        // A missing project counts as disabled, so the action is hidden rather than failing.
        val enabled = e.project?.let { LaravelIdeaSettings.getInstance(it).enabled() } ?: false
        if (!enabled) return false
        val dataFile = e.getData(CommonDataKeys.PSI_FILE)
        return dataFile is BladeFileImpl
    }

    /**
     * Update runs on a background thread, which allows the PSI file lookup in isEnabled.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT;
    }

    override fun actionPerformed(e: AnActionEvent) {
        val data = e.getData(CommonDataKeys.PSI_FILE)
        if (data !is BladeFileImpl) return

        val project = e.project ?: return
        val settings = LaravelIdeaSettings.getInstance(project)
        val viewNameDetector = settings.moduleSystem.projectViews
        val virtualFile = data.virtualFile ?: return
        // Files outside any known view location have no view name, and the action then does
        // nothing.
        val viewName = viewNameDetector.getViewName(virtualFile)
            ?: return

        // Converts the path-style name to the dotted form used in PHP calls, e.g.
        // "components/alert" becomes "components.alert".
        val phpName = viewName.replace('/', '.')
        val elements = ViewUsages.getUsageElements(settings.project, phpName);

        // A single usage is opened directly instead of showing the usages view
        if (elements.size == 1) {
            val element = elements.first()
            // A single usage that cannot be navigated falls through to the full find-usages search
            // below.
            if (element is NavigatablePsiElement) {
                element.navigate(true)
                return
            }
        }

        // Only project code usages are searched, not plain text occurrences.
        val scopes = ProjectScope.getProjectScope(project)
        val options = FindUsagesOptions(scopes)
        options.isUsages = true
        options.isSearchForTextOccurrences = false

        val viewUsagesManager = FindUsagesManager(project)
        // The search targets the Blade file itself, not the elements found above.
        viewUsagesManager.startFindUsages(data, options)
    }
}
