/*
 * Registers the @volt and @endvolt Blade directives: @volt injects its argument as PHP wrapped in
 * an escaped echo, and @endvolt gets no injection.
 */
package com.selvotec.plugin.blade.livewire.volt

import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.selvotec.plugin.blade.directives.sync.BladeDirectivesSync

class LivewireVoltBladeDirectivesSync : BladeDirectivesSync() {

    override val directives: List<Pair<String, BladeInjectionInfo?>> get() {
        return listOf(
            "@volt" to BladeInjectionInfo.createForDirective("<?php echo e(", "); ?>"),
            "@endvolt" to null,
        )
    }
}
