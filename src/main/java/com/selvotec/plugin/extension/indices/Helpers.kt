/*
 * Decides whether indexed content counts as a project file: indexing must be enabled, and the file
 * must sit inside the project but outside storage and the vendor directory.
 */
package com.selvotec.plugin.extension.indices

import com.intellij.util.indexing.FileContent
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

fun FileContent.canIndexAsProjectFile(): Boolean {
    val settings = LaravelIdeaSettings.getInstance(project)
    if (settings.indexDisabled()) {
        return false
    }
    val inProjectPath = settings.getInProjectPath(file) ?: return false
    return !inProjectPath.startsWith("storage/") && !inProjectPath.startsWith(settings.vendorPathDir)
}
