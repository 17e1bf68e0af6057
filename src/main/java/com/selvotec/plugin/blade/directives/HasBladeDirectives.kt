/*
 * Contract for types listing directive names, each paired with injection info or null.
 */
package com.selvotec.plugin.blade.directives

import com.jetbrains.php.blade.injection.BladeInjectionInfo
import kotlin.Pair

interface HasBladeDirectives {
    val directives: List<Pair<String, BladeInjectionInfo?>>
}
