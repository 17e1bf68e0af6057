/*
 * Adds Find Usages results for fields and methods of Livewire component classes by looking for the
 * member in the component's views. processElementUsages filters the element first. Inside
 * runReadActionSync it resolves the Livewire settings and the containing class. It then passes
 * each element found by LivewireComponentMemberUsages to the processor as a usage. Two separate
 * checks decide whether the search covers view variables, wire: attributes, or both.
 */
package com.selvotec.plugin.blade.livewire.usages

import com.intellij.find.findUsages.CustomUsageSearcher
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageInfo
import com.intellij.usages.Usage
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.util.Processor
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.threading.runReadActionSync
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.packages.getPackageIfEnabled

class LivewireComponentMemberUsageSearcher : CustomUsageSearcher() {

    override fun processElementUsages(
        element: PsiElement,
        processor: Processor<in Usage>,
        options: FindUsagesOptions
    ) {
        // Any other element, such as a class or a function, gets no extra usages from this
        // searcher.
        if (element !is Field && element !is Method) return

        val settings = element.laravelSettings() ?: return

        runReadActionSync {
            // Nothing is reported when Livewire is not enabled, when the member has no containing
            // class, or when that class is not a Livewire component.
            val livewireSettings = settings.getPackageIfEnabled(LivewireSettings::class.java) ?: return@runReadActionSync
            val componentClass = (element as PhpClassMember).containingClass ?: return@runReadActionSync

            if (!livewireSettings.isComponentClass(componentClass)) return@runReadActionSync

            // The list holds the component class first, then the classes that getAllSubPhpClasses
            // finds for its fully qualified name, so the views of each are searched for the same
            // member name.
            val componentClassWithParents = listOf(componentClass) + settings.phpIndex.getAllSubPhpClasses(componentClass.fqn)

            // A public non-static field passes both checks, so it can be reported as a view
            // variable and again from wire: attributes. A method passes this check only when
            // isComputedMethod accepts it.
            if (canBeUsedAsViewVariable(element, livewireSettings)) {
                val name = element.name
                componentClassWithParents
                    .flatMap {
                        LivewireComponentMemberUsages.findMemberUsages(
                            phpClass = it,
                            elementName = name,
                            isField = element is Field,
                            livewireSettings = livewireSettings,
                            settings = settings,
                        )
                    }
                    .forEach { processor.process(UsageInfo2UsageAdapter(UsageInfo(it))) }
            }

            if (canBeUsedInWireAttribute(element)) {
                val name = element.name
                componentClassWithParents
                    .flatMap {
                        LivewireComponentMemberUsages.findWireAttributeUsages(
                            phpClass = it,
                            elementName = name,
                            isField = element is Field,
                            element = element,
                            livewireSettings = livewireSettings,
                            settings = settings,
                        )
                    }
                    .forEach { processor.process(UsageInfo2UsageAdapter(UsageInfo(it))) }
            }
        }
    }

    private fun canBeUsedAsViewVariable(element: PhpClassMember, livewireSettings: LivewireSettings): Boolean {
        val name = element.name
        // Names starting with two underscores, such as __construct, are never searched.
        if (name.startsWith("__")) return false
        if (element is Field) return element.modifier.isPublic && !element.modifier.isStatic
        if (element is Method) return livewireSettings.components.isComputedMethod(element)

        return false
    }

    private fun canBeUsedInWireAttribute(element: PhpClassMember): Boolean {
        val name = element.name
        if (name.startsWith("__")) return false
        if (element is Field) return element.modifier.isPublic && !element.modifier.isStatic
        // Unlike the view-variable check, any public non-static method qualifies here, whether
        // computed or not.
        if (element is Method) return element.access.isPublic && !element.isStatic

        return false
    }

}
