/*
 * Appends class names and namespaces that helper code should ignore, converting each entry to an
 * Fqn before it is added.
 */
package com.selvotec.plugin.extension.customConfig.models.helperCode

import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext

class EloquentHelperCodeModel : DynamicConfigRegistrar {
    var ignoreClasses = listOf<String>()
    var ignoreNamespaces = listOf<String>()

    override fun register(context: RegistrarContext) {
        // Slashes become backslashes before normalizing, so "App/Models/User" is read as
        // "App\Models\User"; += appends, keeping entries earlier registrars added.
        context.dynamicConfig.helperCode.ignoreClasses += ignoreClasses.map { Fqn(it.replace('/', '\\').getNormalizedNamespace()) }
        // Namespaces go through the same conversion but land in a separate list.
        context.dynamicConfig.helperCode.ignoreNamespaces += ignoreNamespaces.map { Fqn(it.replace('/', '\\').getNormalizedNamespace()) }
    }
}
