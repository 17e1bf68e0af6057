/*
 * Package support that is enabled only when the base checks pass and Blade settings were present
 * at the last main-enabled change.
 */
package com.selvotec.plugin.blade

import com.selvotec.plugin.packages.BasePackageSupport

abstract class BaseBladePackageSupport : BasePackageSupport() {
    private var bladeEnabled = false

    override fun enabled(): Boolean = super.enabled() && bladeEnabled

    override fun mainEnabledChange(enabled: Boolean) {
        super.mainEnabledChange(enabled)
        // Re-checked on each change, so the flag is false until this is first called.
        bladeEnabled = BladeSettings.getInstance(project) != null
    }

    override fun disabledReason(): String? {
        if (super.enabled() && !bladeEnabled)
            return "Blade plugin for IDE isn't installed"

        return super.disabledReason()
    }
}
