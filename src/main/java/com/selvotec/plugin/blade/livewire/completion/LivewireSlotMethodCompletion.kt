/*
 * Offers slot names for a Livewire component by reading the layout named in its layout call and
 * turning every variable that the layout uses but does not declare into a lookup.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.selvotec.plugin.blade.variables.getAllViewVariables
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import icons.LaravelIcons

class LivewireSlotMethodCompletion : LivewireMethodCompletion() {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // An unresolved layout adds nothing to the result set.
        val viewFile = findBaseLayoutViewFile(context, "layout") ?: return
        viewFile.getAllViewVariables().nonDeclared.forEach {
            set.addElement(SimpleLookup(it, LaravelIcons.livewire))
        }
    }
}
