/*
 * Connects the generic provider to the PHP index key and sends file processing and file lookup to
 * PhpViewUsages, so queries parse files with the same routine the indexer uses.
 */
package com.selvotec.plugin.views.usages

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Provider for PHP usages of views.
 */
class PhpViewUsagesProvider : BaseViewUsagesProvider(PhpViewUsages.INDEX_KEY) {
    override fun processFileValues(psiFile: PsiFile, process: (String, Set<String>, PsiElement) -> Unit) {
        PhpViewUsages.processValues(psiFile, process)
    }

    override fun getViewUsageFiles(project: Project, viewName: String): List<PsiFile> {
        // Unlike the base queries, this lookup is limited to PHP files, and files that do not
        // resolve to PhpFile are dropped.
        return PhpViewUsages.getUsagePhpFiles(viewName, project)
    }
}
