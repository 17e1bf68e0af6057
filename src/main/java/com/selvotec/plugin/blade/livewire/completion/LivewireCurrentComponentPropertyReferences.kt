/*
 * Creates a property reference only for strings written inside a PHP class that extends the
 * configured Livewire component class. The reference receives the enclosing class, found by
 * walking up the PSI tree, together with the duplicate finder and lookup factory.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class LivewireCurrentComponentPropertyReferences(
    private val duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
) : StringReferences {
    override fun references(
        context: CompletionContext,
        target: CompletionTarget,
    ): List<PsiReference> {
        // Uses the nearest enclosing class, so a string outside any class gets no references.
        val phpClass = PsiTreeUtil.getParentOfType(target.element, PhpClass::class.java) ?: return emptyList()
        // Skips a class that does not extend LivewireSettings.componentClass, so its strings get
        // no property completion.
        if (!phpClass.isExtends(LivewireSettings.componentClass)) return emptyList()
        return listOf(LivewireCurrentComponentPropertyReference(target, phpClass, duplicateFinder, lookupElementFactory))
    }
}
