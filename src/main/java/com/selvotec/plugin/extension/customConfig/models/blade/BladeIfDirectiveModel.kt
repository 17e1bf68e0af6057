/*
 * Expands one custom conditional Blade directive into four related directive names.
 */
package com.selvotec.plugin.extension.customConfig.models.blade

import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.lorlalin.plugin_pack.strings.isOnlyAlphaNumeric

class BladeIfDirectiveModel {
    var name: String = ""
    var prefix: String = ""
    var suffix: String = ""

    /**
     * If any check fails, directives is empty and BladeModel leaves this name out of the
     * if-directive names.
     */
    fun isCorrect(): Boolean {
        return name.isNotEmpty() && name.isOnlyAlphaNumeric() &&
                prefix.isNotEmpty() && suffix.isNotEmpty()
    }

    val directives: List<Pair<String, BladeInjectionInfo?>>
        get() {
            if (!isCorrect()) return emptyList()
            val injectionInfo = BladeInjectionInfo.createForDirective(prefix, suffix)
            // For the name feature this gives @feature, @elsefeature and @unlessfeature sharing
            // one injection, and @endfeature with none.
            return listOf(
                "@$name" to injectionInfo,
                "@else$name" to injectionInfo,
                "@unless$name" to injectionInfo,
                "@end$name" to null,
            )
        }
}
