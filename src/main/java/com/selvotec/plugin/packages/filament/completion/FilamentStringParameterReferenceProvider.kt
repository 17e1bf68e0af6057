/*
 * Supplies string-parameter references for Filament calls: it keeps the base provider's behavior
 * with the given completion factory and only adds a per-element check of the project's Filament
 * package state.
 */
package com.selvotec.plugin.packages.filament.completion

import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.providers.BaseStringParameterReferenceProvider
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.packages.filament.FilamentPackage

class FilamentStringParameterReferenceProvider(
    getCompletion: () -> StringInParameterListCompletion<out StringReferences>
) : BaseStringParameterReferenceProvider(getCompletion) {
    override fun disabled(element: StringLiteralExpression): Boolean {
        // Disabled when the project has no Filament package instance or when enabled() returns
        // anything but true.
        return FilamentPackage.getInstance(element.project)?.enabled() != true
    }
}
