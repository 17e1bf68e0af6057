/*
 * Extends Find Usages so that a PHP component class, a PHP file that declares such classes, or a
 * Blade view file reports the Blade tags that use it. The element is mapped to tag names by the
 * settings' bladeComponentManager, and each name is searched within the requested scope by
 * BladeViewTagSearcher, which passes every hit to the shared processor.
 */
package com.selvotec.plugin.blade.components

import com.intellij.find.findUsages.CustomUsageSearcher
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.descendants
import com.intellij.usages.Usage
import com.intellij.util.Processor
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.BladeViewTagSearcher
import com.selvotec.plugin.common.helpers.isReal
import com.selvotec.plugin.common.threading.runReadActionSync
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings

class BladeComponentUsageSearcher : CustomUsageSearcher() {
    override fun processElementUsages(element: PsiElement, processor: Processor<in Usage>, options: FindUsagesOptions) {
        // Other element types are rejected before any read action is started.
        if (element !is PhpClass && element !is PhpFile && element !is BladeFileImpl) return

        // All PSI reads below, including settings lookup and tag searches, run inside
        // runReadActionSync.
        runReadActionSync {
            val settings = element.laravelSettings() ?: return@runReadActionSync
            // Only global scopes are searched, so a local scope gives no usages from this
            // searcher.
            val scope = options.searchScope as? GlobalSearchScope ?: return@runReadActionSync
            when (element) {
                is PhpClass -> processComponentClassUsage(element, processor, scope, settings)
                is PhpFile -> processComponentClassFileUsage(element, processor, scope, settings)
                is BladeFileImpl -> processViewFileUsage(element, processor, scope, settings)
            }
        }
    }

    private fun processComponentClassFileUsage(phpFile: PhpFile, processor: Processor<in Usage>, searchScope: GlobalSearchScope, settings: LaravelIdeaSettings) {
        // descendants(true) also yields the file itself, but the filter keeps only PhpClass nodes,
        // so every class in the file, at any depth, is searched.
        phpFile.descendants(true)
            .filterIsInstance<PhpClass>()
            .forEach { processComponentClassUsage(it, processor, searchScope, settings) }
    }

    private fun processComponentClassUsage(phpClass: PhpClass, processor: Processor<in Usage>, searchScope: GlobalSearchScope, settings: LaravelIdeaSettings) {
        if (!phpClass.isReal() && !phpClass.isBladeComponent) return
        val bladeComponentManager = settings.bladeComponentManager ?: return
        // A class can map to several tag names; each one gets its own search, and all results go
        // to the same processor.
        bladeComponentManager.getTagNamesForPhpClass(phpClass.fqn)?.forEach { tagName ->
            BladeViewTagSearcher()
                .findAndProcessTagUsages(tagName, searchScope, settings.project, processor)
        }
    }

    private fun processViewFileUsage(bladeFile: BladeFileImpl, processor: Processor<in Usage>, searchScope: GlobalSearchScope, settings: LaravelIdeaSettings) {
        val bladeComponentManager = settings.bladeComponentManager ?: return
        // Same flow as for classes, but the tag names come from the view file instead of a class
        // name.
        bladeComponentManager.getTagNamesForViewFile(bladeFile)?.forEach { tagName ->
            BladeViewTagSearcher().findAndProcessTagUsages(tagName, searchScope, settings.project, processor)
        }
    }
}
