/*
 * Menu action that opens the route search: it hands runInModalAndThenUi one block that loads the
 * routes through LaravelRoutes.getAllRoutes and a second block that receives that list as it and
 * shows RouteSearchDialog over it.
 */
package com.selvotec.plugin.routing.search

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.common.threading.runInModalAndThenUi
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.GenerationAction
import com.selvotec.plugin.routing.LaravelRoutes

class RouteSearchAction : GenerationAction() {

    override fun run(settings: LaravelIdeaSettings, file: VirtualFile?) {
        runInModalAndThenUi(settings, "Fetching routes", {
            LaravelRoutes(settings).getAllRoutes()
        }) {
            RouteSearchDialog(settings, it).show()
        }
    }

    /**
     * Offered regardless of the project settings.
     */
    override fun isAvailable(settings: LaravelIdeaSettings): Boolean = true

    override fun toString(): String {
        return "Route Search"
    }
}
