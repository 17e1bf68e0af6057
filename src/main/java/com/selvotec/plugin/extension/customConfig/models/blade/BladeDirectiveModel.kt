/*
 * Describes one custom Blade directive and yields it as a single name-to-injection pair for the
 * directive map.
 */
package com.selvotec.plugin.extension.customConfig.models.blade

import com.jetbrains.php.blade.injection.BladeInjectionInfo

class BladeDirectiveModel {
    var name: String = ""
    var prefix: String = ""
    var suffix: String = ""

    val directives: List<Pair<String, BladeInjectionInfo?>>
        get() {
            if (name.isEmpty()) return emptyList()
            return listOf(
                "@$name" to if (prefix.isNotEmpty() && suffix.isNotEmpty()) {
                    BladeInjectionInfo.createForDirective(prefix, suffix)
                } else {
                    null
                }
            )
        }
}
