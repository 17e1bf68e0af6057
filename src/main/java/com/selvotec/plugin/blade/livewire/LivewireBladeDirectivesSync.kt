/*
 * Gives the shared directive sync the Livewire Blade directives, each paired with the PHP wrapper
 * its argument is injected into, or with null when there is none. The list is rebuilt on every
 * read of the property and grows with the version's capabilities.
 */
package com.selvotec.plugin.blade.livewire

import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.selvotec.plugin.blade.directives.sync.BladeDirectivesSync

class LivewireBladeDirectivesSync(private val version: LivewireVersion) : BladeDirectivesSync() {
    override val directives: List<Pair<String, BladeInjectionInfo?>>
        get() {
            val directives = mutableListOf<Pair<String, BladeInjectionInfo?>>(
                // Livewire::mount(name, parameters) is what the component name and parameters completions look for
                "@livewire" to BladeInjectionInfo.createForDirective("<?php echo \\Livewire\\Livewire::mount(", ")->html(); ?>"),
                "@livewireStyles" to null,
                "@livewireScripts" to null,
            )
            // Version-gated directives are appended after the three that are always there, in this
            // fixed order.
            if (version.hasThisDirective()) directives.add("@this" to null)
            if (version.hasEntangleDirective()) directives.add("@entangle" to BladeInjectionInfo.createForDirective("<?php echo e(", "); ?>"))
            if (version.hasJsDirective()) directives.add("@js" to BladeInjectionInfo.createForDirective("<?php json_encode(", "); ?>"))
            if (version.hasLivewireScriptConfigDirective()) directives.add("@livewireScriptConfig" to null)
            return directives
        }
}
