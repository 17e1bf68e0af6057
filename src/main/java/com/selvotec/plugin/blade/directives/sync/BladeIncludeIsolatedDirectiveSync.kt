/*
 * Maps @includeIsolated to injection info passing its parameter to $__env->make and echoing the
 * rendered result.
 */
package com.selvotec.plugin.blade.directives.sync

import com.jetbrains.php.blade.injection.BladeInjectionInfo

class BladeIncludeIsolatedDirectiveSync : BladeDirectivesSync() {
    override val directives
        get() = listOf(
            "@includeIsolated" to BladeInjectionInfo.createForDirective("<?php echo \$__env->make(", ")->render(); ?>"),
        )
}
