/*
 * Maps @js to injection info placing its parameter inside a json_encode call.
 */
package com.selvotec.plugin.blade.directives.sync

import com.jetbrains.php.blade.injection.BladeInjectionInfo

class BladeJsDirectiveSync : BladeDirectivesSync() {
    override val directives
        get() = listOf(
            "@js" to BladeInjectionInfo.createForDirective("<?php json_encode(", "); ?>"),
        )
}
