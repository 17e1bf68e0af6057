/*
 * Maps @aware to injection info that wraps its parameter in an exceptProps call whose result
 * replaces $attributes.
 */
package com.selvotec.plugin.blade.directives.sync

import com.jetbrains.php.blade.injection.BladeInjectionInfo

class BladeAwareDirectiveSync : BladeDirectivesSync() {
    override val directives
        get() = listOf(
            "@aware" to BladeInjectionInfo.createForDirective("<?php \$attributes = \$attributes->exceptProps(", "); ?>"),
        )
}
