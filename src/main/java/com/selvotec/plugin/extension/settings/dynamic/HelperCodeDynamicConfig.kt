/*
 * Holds helper-code settings: classes and namespaces to skip, dispatch traits, and extra mixins
 * per class.
 */
package com.selvotec.plugin.extension.settings.dynamic

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.helperCodeGeneration.dispatch.DispatchTrait

class HelperCodeDynamicConfig {
    val ignoreClasses = mutableListOf<Fqn>()
    val ignoreNamespaces = mutableListOf<Fqn>()
    val dispatchTraits = mutableListOf<DispatchTrait>()
    val classMixins = mutableMapOf<Fqn, MutableList<Fqn>>()

    fun ignore(eloquentModelFqn: Fqn): Boolean {
        if (ignoreClasses.contains(eloquentModelFqn)) {
            return true
        }

        ignoreNamespaces.forEach {
            // The trailing backslash limits matches to the namespace itself, so App\Models ignores
            // App\Models\User but not App\ModelsExtra\User.
            if (eloquentModelFqn.value.startsWith("""${it.value}\""")) {
                return true
            }
        }

        return false
    }

    fun addClassMixin(fqn: Fqn, mixinFqn: Fqn) {
        // The list is created on a key's first mixin, and duplicates are kept.
        classMixins.getOrPut(fqn) { mutableListOf() }.add(mixinFqn)
    }
}
