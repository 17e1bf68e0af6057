/*
 * Bundles the settings, the config file and the dynamic config that sections register into, and
 * resolves paths written in that file.
 */
package com.selvotec.plugin.extension.customConfig.models

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.lorlalin.plugin_pack.strings.addIfNotEmpty
import com.lorlalin.plugin_pack.strings.getParsedFilePath

class RegistrarContext(
    val settings: LaravelIdeaSettings,
    val file: VirtualFile,
    val dynamicConfig: LaravelIdeaDynamicConfig,
) {
    fun calculatePath(path: String?): String? {
        if (path.isNullOrEmpty()) {
            return null
        }
        // A leading "/" means relative to the project root; otherwise relative to the config file's directory
        if (path.startsWith("/")) {
            return path.removePrefix("/")
        }

        // Returns null when the file has no parent or that parent has no in-project path;
        // otherwise joins the trimmed project path to the path with slashes trimmed from both
        // ends.
        return this.file.parent?.let {
            settings.getInProjectPath(it)?.let { projectPath ->
                (projectPath.trimEnd('/').addIfNotEmpty("/") + path.trim { it == '/' }).getParsedFilePath()
            }
        }
    }

}
