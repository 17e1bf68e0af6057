/*
 * Gives @checked, @selected and @disabled injection info that puts each parameter into a PHP if
 * condition echoing the matching word.
 */
package com.selvotec.plugin.blade.directives.sync

import com.jetbrains.php.blade.injection.BladeInjectionInfo

class BladeCheckedAndSelectedDirectiveSync : BladeDirectivesSync() {
    /**
     * The getter builds a new list on every read.
     */
    override val directives
        get() = listOf(
            "@checked" to BladeInjectionInfo.createForDirective("<?php if(", ") {echo 'checked';}?>"),
            "@selected" to BladeInjectionInfo.createForDirective("<?php if(", ") {echo 'selected';}?>"),
            "@disabled" to BladeInjectionInfo.createForDirective("<?php if(", ") {echo 'disabled';}?>"),
        )
}
