/*
 * Adds extra Find Usages results for PHP methods. Any element that is not a Method is ignored.
 * EloquentUsageHelper passes each usage it finds directly to the IDE's processor.
 */
package com.selvotec.plugin.eloquent.usageProviders

import com.intellij.find.findUsages.CustomUsageSearcher
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.psi.PsiElement
import com.intellij.usages.Usage
import com.intellij.util.Processor
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.common.threading.runReadActionSync
import com.selvotec.plugin.extension.settings.laravelEnabled

class EloquentUsageSearcher : CustomUsageSearcher() {
    override fun processElementUsages(element: PsiElement, processor: Processor<in Usage>, options: FindUsagesOptions) {
        if (element !is Method) return

        // Both the laravelEnabled check and the search read the element, so they run together
        // inside one synchronous read action.
        runReadActionSync {
            if (element.laravelEnabled()) {
                EloquentUsageHelper(element, processor, options).findUsages()
            }
        }
    }
}
