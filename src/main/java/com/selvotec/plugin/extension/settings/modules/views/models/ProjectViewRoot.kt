/*
 * Pairs a view directory path with its view namespace; vendor placement is judged by path prefix.
 */
package com.selvotec.plugin.extension.settings.modules.views.models

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

data class ProjectViewRoot(val namespace: String, val path: String) {

    fun isInVendor(settings: LaravelIdeaSettings): Boolean {
        return path.startsWith(settings.vendorPathDir)
    }

}
