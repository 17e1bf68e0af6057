/*
 * Offers section names for a Livewire component by reading the layout named in its extends call
 * and listing the string parameters of section-type Blade directives found in that layout, each as
 * a lookup with the Livewire icon.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.selvotec.plugin.blade.sections.collectBladeDirectiveStringParameters
import com.selvotec.plugin.blade.sections.sectionTypes
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import icons.LaravelIcons

class LivewireSectionMethodCompletion : LivewireMethodCompletion() {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val viewFile = findBaseLayoutViewFile(context, "extends") ?: return
        // Only the name half of each collected pair becomes a lookup, and repeated names are not
        // filtered here.
        collectBladeDirectiveStringParameters(viewFile, 10, sectionTypes).forEach { (_, name) ->
            set.addElement(SimpleLookup(name, LaravelIcons.livewire))
        }
    }
}
