/*
 * Package support that is enabled only when the base Blade support is enabled and a JavaScript
 * settings instance exists for the project. When the JavaScript part is missing, it reports that
 * as the reason.
 */
package com.selvotec.plugin.blade.livewire

import com.selvotec.plugin.blade.BaseBladePackageSupport
import com.selvotec.plugin.js.JsSettings

abstract class BaseJsAndBladePackageSupport : BaseBladePackageSupport() {
    /**
     * This stays false until mainEnabledChange has run at least once.
     */
    private var jsEnabled = false

    override fun enabled() = super.enabled() && jsEnabled

    override fun mainEnabledChange(enabled: Boolean) {
        super.mainEnabledChange(enabled)

        jsEnabled = JsSettings.getInstance(project) != null
    }

    override fun disabledReason(): String? {
        if (super.enabled() && !jsEnabled) {
            return "JavaScript plugin for IDE isn't installed"
        }

        return super.disabledReason()
    }
}
