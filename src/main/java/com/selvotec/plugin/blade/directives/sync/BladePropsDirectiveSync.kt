/*
 * Maps @props to injection info wrapping its parameter in an exceptProps call whose result
 * replaces $attributes.
 */
package com.selvotec.plugin.blade.directives.sync

import com.jetbrains.php.blade.injection.BladeInjectionInfo

class BladePropsDirectiveSync : BladeDirectivesSync() {
    override val directives
        get() = listOf(
            "@props" to BladeInjectionInfo.createForDirective("<?php \$attributes = \$attributes->exceptProps(", "); ?>"),
        )
}
