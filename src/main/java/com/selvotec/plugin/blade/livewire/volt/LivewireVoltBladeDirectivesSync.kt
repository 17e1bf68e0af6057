package com.selvotec.plugin.blade.livewire.volt

import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.selvotec.plugin.blade.directives.sync.BladeDirectivesSync

class LivewireVoltBladeDirectivesSync : BladeDirectivesSync() {

    override fun getDirectives(): List<Pair<String, BladeInjectionInfo?>> {
        return listOf(
            "@volt" to BladeInjectionInfo.createForDirective("<?php echo e(", "); ?>"),
            "@endvolt" to null,
        )
    }
}
