/*
 * Finds the places that call a static factory() method on the model belonging to an Eloquent
 * factory class, for Find Usages on that factory class. The element must be a real class that
 * extends the factory base class. Its model names are guessed and kept only if the PHP index knows
 * them. Every project file containing the word "factory" is then scanned for method references
 * that match one of those models. PHP files are scanned directly, and for Blade templates the PHP
 * embedded in them is scanned. Each match is reported to the processor as a usage.
 */
package com.selvotec.plugin.eloquent.factory

import com.intellij.find.findUsages.CustomUsageSearcher
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PsiSearchHelper
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.usageView.UsageInfo
import com.intellij.usages.Usage
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.util.Processor
import com.intellij.util.containers.nullize
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.common.helpers.isReal
import com.selvotec.plugin.common.threading.runReadActionSync
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.laravelSettings

class EloquentFactoryUsageSearcher : CustomUsageSearcher() {
    override fun processElementUsages(element: PsiElement, processor: Processor<in Usage>, options: FindUsagesOptions) {
        // Usages are only searched for PHP classes; any other element yields nothing.
        if (element !is PhpClass) return

        // The whole search reads PSI and the PHP index, so it runs inside a read action and waits
        // for it to finish.
        runReadActionSync {
            findFactoryCalls(element, processor)
        }
    }

    private fun findFactoryCalls(factoryClass: PhpClass, processor: Processor<in Usage>) {
        // Without Laravel settings for the class's project there is no index or project to search
        // with, so no usages are reported.
        val settings = factoryClass.laravelSettings() ?: return

        if (!factoryClass.isReal())
            return

        if (!factoryClass.isExtends(EloquentSpecificClasses.factoryFqn))
            return

        // Only guessed models that have at least one class in the PHP index are kept. nullize
        // turns an empty list into null, so the search stops when no model could be resolved.
        val modelFqn = EloquentFactory.guessModelForFactoryClass(factoryClass, settings)?.modelFqn
            ?.filter {
                settings.phpIndex.getClassesByFQN(it.value).isNotEmpty()
            }
            ?.map { it.value }
            ?.nullize()
            ?: return

        // The word index narrows the scan to files containing "factory" within project scope. The
        // final true makes that word lookup case sensitive.
        PsiSearchHelper.getInstance(settings.project).processAllFilesWithWord("factory", GlobalSearchScope.projectScope(settings.project), {
            if (it !is PhpFile) {
                // Blade templates: search the PHP files embedded in them
                val bladeSettings = BladeSettings.getInstance(it.project) ?: return@processAllFilesWithWord true
                it.getAllPhpFiles().forEach { psiFile ->
                    PsiTreeUtil.findChildrenOfType(psiFile, MethodReference::class.java)
                        .filter { methodReference -> methodReference.name == "factory" && modelFqn.contains((methodReference.classReference as? ClassReference)?.fqn) }
                        .forEach { methodReference ->
                            processor.process(UsageInfo2UsageAdapter(UsageInfo(methodReference as PsiReference)))
                        }
                }
            }
            else {
                PsiTreeUtil.findChildrenOfType(it, MethodReference::class.java)
                    .filter { methodReference -> methodReference.name == "factory" && modelFqn.contains((methodReference.classReference as? ClassReference)?.fqn) }
                    .forEach { methodReference ->
                        processor.process(UsageInfo2UsageAdapter(UsageInfo(methodReference as PsiReference)))
                    }
            }

            // Returning true tells the helper to keep visiting further files.
            true
        }, true)
    }
}
