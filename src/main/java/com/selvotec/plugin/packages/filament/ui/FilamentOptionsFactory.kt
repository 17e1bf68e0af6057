/*
 * Builds the two checkbox options offered when creating a Filament resource, each reading and
 * writing a flag on the FilamentPackage taken from the settings. Each property access builds a
 * fresh option whose lambdas look the package up again on every read and write, so nothing is
 * cached here. When that lookup gives null, reads report false and writes are dropped.
 */
package com.selvotec.plugin.packages.filament.ui

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.options.ConditionalOption
import com.selvotec.plugin.generation.models.options.StateBasedCheckboxOption
import com.selvotec.plugin.packages.getPackageIfEnabled
import com.selvotec.plugin.packages.filament.FilamentPackage

object FilamentOptionsFactory {
    val useV4Option: CodeGenerationOption
        get() {
            return ConditionalOption(
                { settings ->
                    val filamentPackage = filamentPackage(settings)
                    // Yields null, not false, when the package lookup or its version is null;
                    // otherwise the result of hasResourceNamespaces decides the condition.
                    filamentPackage?.filamentVersion?.hasResourceNamespaces()
                },
                StateBasedCheckboxOption(
                    "createFilamentResource.useV4Structure",
                    "Use V4 Resource Structure",
                    {settings ->
                        val filamentPackage = filamentPackage(settings)
                        filamentPackage?.useV4ResourceDirectoryStructure ?: false
                    },
                    {settings, newValue ->
                        val filamentPackage = filamentPackage(settings)
                        if (filamentPackage != null)
                            // Without a package the new checkbox value is discarded and the next
                            // read returns false again.
                            filamentPackage.useV4ResourceDirectoryStructure = newValue
                    }, true)
            )
        }

    val extraLineBetweenFieldsOption: CodeGenerationOption
        get() = StateBasedCheckboxOption(
            "createFilamentResource.addSpaceBetweenFields",
            "Put extra line between fields",
            {settings ->
                val filamentPackage = filamentPackage(settings)
                filamentPackage?.extraLineBetweenFields ?: false
            },
            {settings, newValue ->
                val filamentPackage = filamentPackage(settings)
                if (filamentPackage != null)
                    filamentPackage.extraLineBetweenFields = newValue
            }, true)

    /**
     * Shared lookup for every lambda above; its nullable result is why each caller needs a
     * fallback.
     */
    private fun filamentPackage(settings: LaravelIdeaSettings): FilamentPackage? {
        return settings.getPackageIfEnabled(FilamentPackage::class.java)
    }
}
