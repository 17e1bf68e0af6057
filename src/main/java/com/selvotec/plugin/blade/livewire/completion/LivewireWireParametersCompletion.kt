/*
 * Offers a fixed set of Livewire wire parameter names as completion suggestions, each shown with
 * the Livewire icon, whatever the context or target.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import icons.LaravelIcons

class LivewireWireParametersCompletion: StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // The same six names are added in this order on every call, with no filtering here; the
        // result set's own prefix matcher narrows them to what the user typed.
        arrayOf("model", "loading", "dirty", "ignore", "target", "key").forEach {
            set.addElement(
                SimpleLookup(it, LaravelIcons.livewire)
            )
        }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget) = super.getGotoTargets(context, target)
}
