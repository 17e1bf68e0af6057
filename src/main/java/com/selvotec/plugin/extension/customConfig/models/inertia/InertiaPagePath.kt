/*
 * Converts one YAML page-path entry into an InertiaPageDirectory and adds it to the Inertia page
 * paths in the dynamic config held by the RegistrarContext.
 */
package com.selvotec.plugin.extension.customConfig.models.inertia

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.packages.inertia.InertiaPackage
import com.selvotec.plugin.packages.inertia.InertiaPageDirectory

/**
 * A single page-path entry for Inertia configuration.
 *
 * Example YAML:
 *   pagePaths:
 *     - path: "./Pages"
 *       prefix: ""
 *       suffix: ""
 */
class InertiaPagePath : DynamicConfigRegistrar {
    var path: String = ""
    var prefix: String = ""
    var suffix: String = ""

    override fun register(context: RegistrarContext) {
        // An unresolvable path ends registration silently, so no directory is added and no error
        // is raised.
        val fullPath = context.calculatePath(path) ?: return
        // The entry is skipped in the same silent way when the project provides no InertiaPackage
        // service.
        val service = context.settings.project.getService(InertiaPackage::class.java) ?: return

        val pageDir = InertiaPageDirectory(service, fullPath, prefix, suffix)

        context.dynamicConfig.inertia.pagePaths.add(pageDir)
    }
}
