/*
 * Hooks Blade into the shared view-usages provider. The index key, the extraction for each file
 * and the file lookup all go through BladeViewUsages, so results match BladeViewUsagesIndex.
 */
package com.selvotec.plugin.blade.usages

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.selvotec.plugin.views.usages.BaseViewUsagesProvider

class BladeViewUsagesProvider : BaseViewUsagesProvider(BladeViewUsages.INDEX_KEY) {

    override fun processFileValues(
        psiFile: PsiFile,
        process: (viewName: String, params: Set<String>, element: PsiElement) -> Unit,
    ) {
        BladeViewUsages.processValues(psiFile, process)
    }

    /**
     * Returns only files that resolve to BladeFileImpl.
     */
    override fun getViewUsageFiles(project: Project, viewName: String): List<PsiFile> {
        return BladeViewUsages.getUsageBladeFiles(viewName, project)
    }

}
