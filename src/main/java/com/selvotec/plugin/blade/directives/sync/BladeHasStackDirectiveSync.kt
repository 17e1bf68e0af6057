/*
 * Maps @hasStack to injection info placing its parameter in a PHP if that tests the stack isn't
 * empty.
 */
package com.selvotec.plugin.blade.directives.sync

import com.jetbrains.php.blade.injection.BladeInjectionInfo

class BladeHasStackDirectiveSync : BladeDirectivesSync() {
    override val directives
        get() = listOf(
            "@hasStack" to BladeInjectionInfo.createForDirective("<?php if (! \$__env->isStackEmpty(", "): ?>"),
        )
}
