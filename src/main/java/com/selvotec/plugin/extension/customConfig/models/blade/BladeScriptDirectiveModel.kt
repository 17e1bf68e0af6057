/*
 * Describes a custom Blade block directive with no injected content, expanding a valid name into
 * an opening and a closing directive.
 */
package com.selvotec.plugin.extension.customConfig.models.blade

import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.lorlalin.plugin_pack.strings.isOnlyAlphaNumeric

class BladeScriptDirectiveModel {
    var name: String = ""

    fun isCorrect(): Boolean {
        return name.isNotEmpty() && name.isOnlyAlphaNumeric()
    }

    val directives: List<Pair<String, BladeInjectionInfo?>>
        get() {
            if (!isCorrect()) return emptyList()
            // The name block yields @block and @endblock, both without injection.
            return listOf(
                "@$name" to null,
                "@end$name" to null,
            )
        }
}
