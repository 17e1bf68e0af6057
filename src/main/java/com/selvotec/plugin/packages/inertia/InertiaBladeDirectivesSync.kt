/*
 * Adds the Inertia Blade directives @inertia and @inertiaHead to the synced directive list, with
 * no injection info.
 */
package com.selvotec.plugin.packages.inertia

import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.selvotec.plugin.blade.directives.sync.BladeDirectivesSync

class InertiaBladeDirectivesSync : BladeDirectivesSync() {
    override val directives: List<Pair<String, BladeInjectionInfo?>> get() {
        return listOf("@inertia" to null, "@inertiaHead" to null)
    }
}
