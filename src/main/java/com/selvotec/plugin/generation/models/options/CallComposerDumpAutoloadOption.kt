/*
 * A checkbox for running composer dump-autoload after creation, ticked by default.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.EmptyStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider

class CallComposerDumpAutoloadOption : CheckboxOption(
    "callDumpAutoloadAction",
    "Call composer 'dump-autoload' after creation",
    "",
    true,
) {

    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName : String
    ): FieldProvider {
        // When the framework version reports newSeedersDirectory(), the checkbox provider is
        // replaced by EmptyStringFieldProvider holding the unchecked value, which is "" from
        // false.toOptionValue(). Otherwise the usual CheckboxOption provider is used.
        return if (settings.frameworkVersion().newSeedersDirectory()) {
            EmptyStringFieldProvider(false.toOptionValue())
        } else {
            super.getStringFieldProvider(settings, defaultValue, currentModuleName)
        }
    }

}
