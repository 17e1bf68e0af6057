/*
 * Maps @session to injection info assigning session()->get of its parameter to $value; @endsession
 * gets null.
 */
package com.selvotec.plugin.blade.directives.sync

import com.jetbrains.php.blade.injection.BladeInjectionInfo

class BladeSessionDirectiveSync : BladeDirectivesSync() {
    override val directives
        get() = listOf(
            "@session" to BladeInjectionInfo.createForDirective("<?php \$value = session()->get(", ")?>"),
            "@endsession" to null,
        )
}
