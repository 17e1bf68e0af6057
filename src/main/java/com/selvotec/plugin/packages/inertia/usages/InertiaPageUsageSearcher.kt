/*
 * Answers find-usages for a file that is an Inertia page. It maps the file to its in-project path,
 * turns that path into a page name through the package's page registry, and passes each element
 * found for that name to the processor.
 */
package com.selvotec.plugin.packages.inertia.usages

import com.intellij.find.findUsages.CustomUsageSearcher
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.usageView.UsageInfo
import com.intellij.usages.Usage
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.util.Processor
import com.selvotec.plugin.common.threading.runReadActionSync
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.inertia.InertiaPackage

class InertiaPageUsageSearcher : CustomUsageSearcher() {
    override fun processElementUsages(
        element: PsiElement,
        processor: Processor<in Usage>,
        options: FindUsagesOptions,
    ) {
        // Only whole files can be pages, so any other element yields no usages.
        if (element !is PsiFile) return

        runReadActionSync {
            val project = element.project
            val settings = LaravelIdeaSettings.getInstance(project)
            // There are no usages when the plugin settings are disabled or when the Inertia
            // package service is missing or turned off.
            if (settings.disabled()) return@runReadActionSync

            val pack = project.getService(InertiaPackage::class.java) ?: return@runReadActionSync
            if (!pack.enabled()) return@runReadActionSync

            // A file with no in-project path, or a path that maps to no page name, ends the search
            // with nothing reported.
            val pathInProject = settings.getInProjectPath(element) ?: return@runReadActionSync
            val pageName = pack.pages.getPageName(pathInProject) ?: return@runReadActionSync

            // A scope that is not a GlobalSearchScope is passed as null. Each found element is
            // wrapped in a UsageInfo and adapted to a Usage.
            pack.pages.processPageUsages(pageName, options.searchScope as? GlobalSearchScope) {
                processor.process(UsageInfo2UsageAdapter(UsageInfo(it)))
            }
        }
    }
}
