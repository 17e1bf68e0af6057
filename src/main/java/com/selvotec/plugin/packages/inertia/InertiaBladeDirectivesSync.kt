package com.selvotec.plugin.packages.inertia

import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.selvotec.plugin.blade.directives.sync.BladeDirectivesSync

class InertiaBladeDirectivesSync : BladeDirectivesSync() {
    override fun getDirectives(): List<Pair<String, BladeInjectionInfo?>> {
        return listOf("@inertia" to null, "@inertiaHead" to null)
    }
}
