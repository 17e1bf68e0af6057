/*
 * Maps @context to injection info putting its parameter into a quoted array element; @endcontext
 * gets null instead.
 */
package com.selvotec.plugin.blade.directives.sync

import com.jetbrains.php.blade.injection.BladeInjectionInfo

class BladeContextDirectiveSync : BladeDirectivesSync() {
    override val directives
        get() = listOf(
            "@context" to BladeInjectionInfo.createForDirective("<?php \$__contextArgs = ['", "'];?>"),
            "@endcontext" to null,
        )
}
