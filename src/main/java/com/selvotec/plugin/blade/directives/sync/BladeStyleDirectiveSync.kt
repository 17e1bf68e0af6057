/*
 * Maps @style to injection info placing its parameter in Arr::toCssStyles, echoed inside a quoted
 * attribute value.
 */
package com.selvotec.plugin.blade.directives.sync

import com.jetbrains.php.blade.injection.BladeInjectionInfo

class BladeStyleDirectiveSync : BladeDirectivesSync() {
    override val directives
        get() = listOf(
            "@style" to BladeInjectionInfo.createForDirective("class=\"<?php echo \\Illuminate\\Support\\Arr::toCssStyles(", ")?>\""),
        )
}
