/*
 * Finds usages of a Livewire computed method for Find Usages. It only acts when the target is a
 * method that the Livewire settings mark as computed and whose containing class is a component. It
 * then collects `$this->name` field references in that class, in every subclass the PHP index
 * knows, and in the views each of those classes renders. Plain PHP views are scanned directly.
 * Other views are scanned through their PHP fragments, but only when Blade settings exist for the
 * project. All lookups run inside one synchronous read action, and each hit reaches the processor
 * wrapped as a usage.
 */
package com.selvotec.plugin.blade.livewire.usages

import com.intellij.find.findUsages.CustomUsageSearcher
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.usageView.UsageInfo
import com.intellij.usages.Usage
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.util.Processor
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.threading.runReadActionSync
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings

class LivewireComputedMethodUsageSearcher : CustomUsageSearcher() {
    @Suppress("ControlFlowWithEmptyBody")
    override fun processElementUsages(method: PsiElement, processor: Processor<in Usage>, options: FindUsagesOptions) {
        // Only PHP methods are handled; for any other element the processor receives nothing.
        if (method !is Method) {
            return
        }

        // The PSI and index access below needs a read lock, and every early return from this
        // lambda ends the search with no usages reported.
        runReadActionSync {
            val laravelSettings = method.laravelSettings() ?: return@runReadActionSync
            val livewireSettings = LivewireSettings.getInstance(laravelSettings.project) ?: return@runReadActionSync

            if (! livewireSettings.enabled()) {
                return@runReadActionSync
            }

            // A computed method is read like a property, so the searches below look for field
            // references named after the method rather than for method calls.
            if (! livewireSettings.components.isComputedMethod(method)) {
                return@runReadActionSync
            }

            val livewireComponentClass = method.containingClass ?: return@runReadActionSync

            if (! livewireSettings.isComponentClass(livewireComponentClass)) {
                return@runReadActionSync
            }

            val methodName = method.name
            // Hits from the declaring class come first, followed by those of each subclass in
            // index order. Duplicates between classes are not removed here.
            val usages = findAllCalls(livewireComponentClass, methodName, livewireSettings, laravelSettings) +
                laravelSettings.phpIndex
                .getAllSubPhpClasses(livewireComponentClass.fqn)
                .flatMap { findAllCalls(it, methodName, livewireSettings, laravelSettings) }

            for (usage in usages) {
                processor.process(UsageInfo2UsageAdapter(UsageInfo(usage)))
            }
        }
    }

    private fun findAllCalls(
        livewireSubClass: PhpClass,
        methodName: String,
        livewireSettings: LivewireSettings,
        laravelSettings: LaravelIdeaSettings,
    ): List<PsiElement> {
        val usages = mutableListOf<PsiElement>()

        // find all `$this->{$methodName}` usages in the class itself
        usages.addAll(
            PsiTreeUtil.collectElementsOfType(livewireSubClass, FieldReference::class.java)
                .filter {
                    // Only references whose object is the variable `$this` count; for a method
                    // `total`, `$this->total` matches but `$other->total` does not.
                    it.name == methodName && (it.classReference as? Variable)?.name == "this"
                },
        )

        // find all `$this->{$methodName}` usages in each view
        usages.addAll(
            livewireSettings.components.getComponentViews(livewireSubClass, laravelSettings)
                .flatMap { findAllCallsInView(it, methodName) },
        )

        return usages
    }

    /**
     * Returns the same kind of `$this->name` hits as the class search, but taken from a rendered
     * view. Views of any other file type yield an empty list.
     */
    private fun findAllCallsInView(view: PsiFile, methodName: String): List<PsiElement> {
        val usages = mutableListOf<PsiElement>()
        if (view is PhpFile) {
            // find all `$this->{$methodName}` usages in a plain PHP view
            usages.addAll(
                PsiTreeUtil.collectElementsOfType(view, FieldReference::class.java)
                    .filter {
                        it.name == methodName && (it.classReference as? Variable)?.name == "this"
                    },
            )
        } else if (BladeSettings.getInstance(view.project) != null) {
            // find all `$this->{$methodName}` usages in the PHP fragments of a Blade view
            view.getAllPhpFiles()
                .forEach {
                    usages.addAll(
                        PsiTreeUtil.collectElementsOfType(it, FieldReference::class.java)
                            .filter { it.name == methodName && (it.classReference as? Variable)?.name == "this" },
                    )
                }
        }

        return usages
    }
}
