/*
 * Mutable holder for Inertia page directories plus an ignoreSettingsPaths flag, initially false.
 */
package com.selvotec.plugin.extension.settings.dynamic

import com.selvotec.plugin.packages.inertia.InertiaPageDirectory

class InertiaDynamicConfig {

    var ignoreSettingsPaths = false
    val pagePaths = mutableListOf<InertiaPageDirectory>()
}
