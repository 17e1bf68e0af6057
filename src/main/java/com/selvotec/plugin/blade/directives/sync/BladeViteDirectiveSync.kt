/*
 * Maps @vite to injection info passing its parameter to an echoed vite_func call;
 * @viteReactRefresh gets null.
 */
package com.selvotec.plugin.blade.directives.sync

import com.jetbrains.php.blade.injection.BladeInjectionInfo

class BladeViteDirectiveSync : BladeDirectivesSync() {
    override val directives
        get() = listOf(
            "@vite" to BladeInjectionInfo.createForDirective("<?php echo vite_func(", "); ?>"),
            "@viteReactRefresh" to null,
        )
}
