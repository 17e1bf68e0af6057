/*
 * Declares the @svg Blade directive, injecting its argument as PHP inside an echoed svg(...) call.
 */
package com.selvotec.plugin.blade.bladeIcons

import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.selvotec.plugin.blade.directives.sync.BladeDirectivesSync

class BladeIconsDirectivesSync : BladeDirectivesSync() {
    override val directives: List<Pair<String, BladeInjectionInfo>>
        get() = listOf(
            "@svg" to BladeInjectionInfo.createForDirective("<?php echo e(svg(", ")); ?>")
        )
}
