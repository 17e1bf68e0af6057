/*
 * Registers Passport scopes as name-to-description pairs, plus scope files, into the dynamic
 * config.
 */
package com.selvotec.plugin.extension.customConfig.models.packages

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

class PassportPackageModel : DynamicConfigRegistrar {
    var scopes     = emptyMap<String, String>()
    var scopeFiles = emptyList<String>()

    override fun register(context: RegistrarContext) {
        scopes.forEach { (name, desc) ->
            context.dynamicConfig.passportConfigScopes.add(name to desc)
        }
        // A file is kept only when calculatePath resolves it and settings.getProjectFile finds it;
        // any other file is dropped silently.
        context.dynamicConfig.passportConfigScopeFiles.addAll(scopeFiles
            .mapNotNull { path -> context.calculatePath(path) }
            .filter { path -> context.settings.getProjectFile(path) != null }
        )
    }
}
