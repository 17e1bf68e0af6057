/*
 * Supplies string-parameter completion through BaseStringParameterCompletionProvider and switches
 * it off for projects where Livewire is not enabled.
 */
package com.selvotec.plugin.blade.livewire.providers

import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.completion.providers.BaseStringParameterCompletionProvider
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion

class LivewireStringParameterCompletionProvider(
    getCompletion: () -> StringInParameterListCompletion<out StringCompletion>,
) : BaseStringParameterCompletionProvider(getCompletion) {

    override fun disabled(element: StringLiteralExpression): Boolean {
        val project = element.project
        val instance = LivewireSettings.getInstance(project)
        // The provider is disabled when the project has no LivewireSettings instance and also when
        // enabled() returns false, because a null result is not equal to true.
        return instance?.enabled() != true
    }

}
