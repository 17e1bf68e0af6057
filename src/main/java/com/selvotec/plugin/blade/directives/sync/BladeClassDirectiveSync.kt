/*
 * Maps @class to injection info placing its parameter in Arr::toCssClasses, echoed inside a quoted
 * class attribute.
 */
package com.selvotec.plugin.blade.directives.sync

import com.jetbrains.php.blade.injection.BladeInjectionInfo

class BladeClassDirectiveSync : BladeDirectivesSync() {
    override val directives
        get() = listOf(
            "@class" to BladeInjectionInfo.createForDirective("class=\"<?php echo \\Illuminate\\Support\\Arr::toCssClasses(", ")?>\""),
        )
}
