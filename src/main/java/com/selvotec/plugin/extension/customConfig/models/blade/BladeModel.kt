/*
 * Root of the Blade section of the custom configuration: registers components, merges each
 * directive model's name-to-injection pairs into the dynamic configuration, and adds the names of
 * valid if and script directives.
 */
package com.selvotec.plugin.extension.customConfig.models.blade

import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

class BladeModel : DynamicConfigRegistrar {
    var components: BladeComponents = BladeComponents()
    var directives: List<BladeDirectiveModel> = emptyList()
    var ifDirectives: List<BladeIfDirectiveModel> = emptyList()
    var scriptDirectives: List<BladeScriptDirectiveModel> = emptyList()

    override fun register(context: RegistrarContext) {
        // Without Blade settings for the project, nothing at all is registered.
        if (BladeSettings.getInstance(context.settings.project) == null) return
        components.register(context)

        // Later putAll calls overwrite equal keys, so a script directive @x replaces an if
        // directive @x, which in turn replaces a plain one.
        context.dynamicConfig.bladeDirectives.putAll(directives.flatMap { it.directives })
        context.dynamicConfig.bladeDirectives.putAll(ifDirectives.flatMap { it.directives })
        context.dynamicConfig.bladeDirectives.putAll(scriptDirectives.flatMap { it.directives })

        context.dynamicConfig.bladeIfDirectives.addAll(
            ifDirectives.filter { it.isCorrect() }.map { it.name }
        )
        context.dynamicConfig.bladeScriptDirectives.addAll(
            scriptDirectives.filter { it.isCorrect() }.map { it.name }
        )
    }
}
