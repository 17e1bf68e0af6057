/*
 * Menu action that starts route search with the project's Laravel settings and the file from the
 * event context, which may be null. It does nothing when there is no project or no settings.
 */
package com.selvotec.plugin.routing.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.selvotec.plugin.extension.actions.BaseLaravelIdeaAnAction
import com.selvotec.plugin.extension.settings.laravelSettings

class RouteSearchAction : BaseLaravelIdeaAnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project?:return
        val settings = project.laravelSettings()?:return
        com.selvotec.plugin.routing.search.RouteSearchAction().run(settings, e.getData(CommonDataKeys.VIRTUAL_FILE))
    }
}
