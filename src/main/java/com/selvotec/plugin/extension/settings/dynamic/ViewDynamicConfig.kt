/*
 * Collects view paths keyed by string and, in finishSetup, turns them into a ProjectViewInfo.
 */
package com.selvotec.plugin.extension.settings.dynamic

import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewInfo
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewRoot

class ViewDynamicConfig {
    val viewPaths = mutableMapOf<String, String>()

    var projectViewInfo: ProjectViewInfo? = null

    fun finishSetup() {
        // Each entry becomes ProjectViewRoot(value, key); an empty map sets projectViewInfo to
        // null.
        projectViewInfo = if (viewPaths.isNotEmpty()) {
            ProjectViewInfo(viewPaths.map { ProjectViewRoot(it.value, it.key) })
        } else null
    }
}
