/*
 * Supplies go-to targets for a string that names a parameter inside a Livewire component. It takes
 * the enclosing PHP class and every subclass from the PHP index. It then gathers view usages of
 * the member with that name, plus usages tied to wire attributes. Each hit becomes a navigation
 * item with the Livewire icon. Nothing is returned when the Livewire package is disabled or the
 * string is outside a class.
 */
package com.selvotec.plugin.blade.livewire.usages

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.xml.model.gotosymbol.GoToSymbolProvider
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.packages.getPackageIfEnabled
import icons.LaravelIcons

class LivewireWithParamUsageCompletion : StringCompletion {
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        val livewire = context.settings.getPackageIfEnabled(LivewireSettings::class.java) ?: return null
        // The nearest enclosing class is treated as the component; whether it really is a Livewire
        // component is not checked here.
        val componentClass = PsiTreeUtil.getParentOfType(target.element, PhpClass::class.java) ?: return null
        val paramName = target.contents

        val livewireSubClasses = context.settings.phpIndex.getAllSubPhpClasses(componentClass.fqn)
        // The enclosing class comes first, so its usages precede those found through subclasses.
        val componentClasses = listOf(componentClass) + livewireSubClasses

        val usages = mutableListOf<PsiElement>()

        usages += findViewUsages(componentClasses, paramName, livewire, context)
        usages += findWireAttributeUsages(componentClasses, livewire, target, context)

        // Each navigation item is labelled with the found element's own source text.
        return usages.map { GoToSymbolProvider.BaseNavigationItem(it, it.text, LaravelIcons.livewire) }
    }

    /**
     * Adds nothing of its own; completion behaves exactly as the StringCompletion default.
     */
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        super.complete(context, target, set)
    }

    private fun findViewUsages(
        componentClasses: List<PhpClass>,
        paramName: String,
        livewire: LivewireSettings,
        context: CompletionContext,
    ): List<PsiElement> {
        // Each class is searched separately, and distinct drops elements reached through more than
        // one class.
        return componentClasses
            .flatMap { componentClass ->
                LivewireComponentMemberUsages.findMemberUsages(
                    componentClass,
                    paramName,
                    true,
                    livewire,
                    context.settings,
                )
            }
            .distinct()
    }

    private fun findWireAttributeUsages(
        componentClasses: List<PhpClass>,
        livewire: LivewireSettings,
        target: CompletionTarget,
        context: CompletionContext,
    ): List<PsiElement> {
        // The name is read from the target again rather than passed in, so both searches match the
        // same string.
        val paramName = target.contents
        // The string must sit two PSI levels below an ArrayHashElement, as the key of a `'key' =>
        // value` pair. Any other position, or a pair without a value, yields no wire-attribute
        // usages.
        val arrayKey = target.element.parent?.parent as? ArrayHashElement ?: return emptyList()
        val value = arrayKey.value ?: return emptyList()

        return componentClasses
            .flatMap { componentClass ->
                LivewireComponentMemberUsages.findWireAttributeUsages(
                    componentClass,
                    paramName,
                    true,
                    value,
                    livewire,
                    context.settings,
                )
            }
            .distinct()
    }
}
