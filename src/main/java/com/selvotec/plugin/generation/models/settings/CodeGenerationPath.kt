/*
 * Pairs a directory option and a namespace option under one id, resolving which one supplies an
 * output location and normalizing backslashes to forward slashes before clearFileName runs.
 */
package com.selvotec.plugin.generation.models.settings

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.options.StringOption
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.clearFileName

class CodeGenerationPath(
    id: String,
    defaultDirectory: String,
    defaultNamespace: String,
    directorySuffix: String,
    namespaceSuffix: String,
) {
    /**
     * The module system's default for this id wins unless nullize turns it into null, then
     * defaultDirectory applies.
     */
    val directory = StringOption(
        id, directorySuffix,
        getDefaultValue = { settings ->
            (settings.moduleSystem.getDirectoryDefaultValue(id)).nullize() ?: defaultDirectory
        }
    )
    val namespace = StringOption(id, namespaceSuffix, { defaultNamespace })

    /**
     * The namespace applies only when the stored directory is exactly empty.
     */
    fun useNamespace(settings: LaravelIdeaSettings) = directory.get(settings).isEmpty()

    fun getDirectoryOrNamespace(settings: LaravelIdeaSettings): String {
        // The namespace is consulted only when the cleaned directory nullizes to null, e.g.
        // namespace App\Http becomes App/Http.
        return getDirectory(settings).nullize() ?: getNamespaceAsDirectory(settings)
    }

    fun getNamespaceAsDirectory(settings: LaravelIdeaSettings): String {
        return namespace.get(settings).replace('\\', '/').clearFileName()
    }

    fun getDirectory(settings: LaravelIdeaSettings): String {
        return directory.get(settings).replace('\\', '/').clearFileName()
    }
}
