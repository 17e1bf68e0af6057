/*
 * Supplies Blade's custom directives from the project's BladeSettings, and returns an empty list
 * when there is no project, no settings service or no directive list.
 */
package com.selvotec.plugin.blade

import com.intellij.openapi.project.Project
import com.jetbrains.php.blade.lang.BladeCustomDirective
import com.jetbrains.php.blade.lang.BladeDirectiveContributor

class BladeLaravelDirectiveContributor : BladeDirectiveContributor {
    override fun getDirectives(project: Project?): Collection<BladeCustomDirective> {
        if (project == null) return emptyList()
        val bladeSettings = BladeSettings.getInstance(project) ?: return emptyList()
        return bladeSettings.getBladeDirectives() ?: emptyList()
    }
}
