/*
 * Base for classes listing directive names paired with injection info, or null where none.
 */
package com.selvotec.plugin.blade.directives.sync

import com.jetbrains.php.blade.injection.BladeInjectionInfo
import kotlin.Pair

abstract class BladeDirectivesSync {
    abstract val directives: List<Pair<String, BladeInjectionInfo?>>
}
