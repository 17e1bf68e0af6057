/*
 * Supplies string-parameter references through BaseStringParameterReferenceProvider and suppresses
 * them for projects where Livewire is not enabled.
 */
package com.selvotec.plugin.blade.livewire.providers

import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.completion.providers.BaseStringParameterReferenceProvider
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class LivewireStringParameterReferenceProvider(
    getCompletion: () -> StringInParameterListCompletion<out StringReferences>,
) : BaseStringParameterReferenceProvider(getCompletion) {

    override fun disabled(element: StringLiteralExpression): Boolean {
        val project = element.project
        val instance = LivewireSettings.getInstance(project)
        // Both a missing LivewireSettings instance and enabled() returning false disable
        // references, because a null result does not equal true.
        return instance?.enabled() != true
    }

}
