/*
 * Picks the quick fixes offered for an unknown Livewire component name from what the configured
 * component roots support for that name's namespace. A class-based fix needs a class namespace.
 * The single-file and multi-file fixes need the v4 structure plus at least one view root. Batch
 * runs get an empty array.
 */
package com.selvotec.plugin.blade.livewire.inspections

import com.intellij.codeInspection.LocalQuickFix
import com.selvotec.plugin.blade.livewire.LivewireSettings

object LivewireUnknownComponentFixes {
    fun list(componentName: String, livewireSettings: LivewireSettings, isOnTheFly: Boolean): Array<LocalQuickFix> {
        if (!isOnTheFly) {
            return arrayOf()
        }

        // "admin::users.list" gives namespace "admin". A name without "::" gives the empty string,
        // which is looked up like any other namespace.
        val namespace = componentName.substringBefore("::", "")
        val roots = livewireSettings.components.roots
        val hasClassNamespace = roots.getClassNamespaceForNamespace(namespace) != null
        val hasViewRoot = roots.getViewRootsForNamespace(namespace).isNotEmpty()
        val supportsFileComponents = livewireSettings.livewireVersion.hasV4Structure() && hasViewRoot

        // The nulls mark fixes that do not apply, and filterNotNull drops them before the array is
        // returned.
        return arrayOf(
            if (hasClassNamespace) CreateLivewireComponentFix(componentName) else null,
            if (supportsFileComponents) CreateSingleFileLivewireComponentFix(componentName) else null,
            if (supportsFileComponents) CreateMultiFileLivewireComponentFix(componentName) else null,
        ).filterNotNull().toTypedArray()
    }
}
