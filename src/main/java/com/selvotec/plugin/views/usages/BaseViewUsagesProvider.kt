/*
 * Answers view-usage queries from one file index whose ID is passed in by the subclass. Queries
 * for names, variables and files read only the index. getUsageElements first uses the index to
 * find the files, then parses each of them again with processFileValues to get back the PSI
 * elements, which the index does not store.
 */
package com.selvotec.plugin.views.usages

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import com.selvotec.plugin.common.helpers.getAllStringIndexKeys
import com.selvotec.plugin.common.helpers.getAllStringIndexValues

/**
 * Base class for view usages providers.
 */
abstract class BaseViewUsagesProvider(
    private val indexKey: ID<String, Set<String>>,
) : ViewUsagesProvider {
    protected abstract fun processFileValues(psiFile: PsiFile, process: (String, Set<String>, PsiElement) -> Unit)

    override fun getViewPossibleVariables(project: Project, viewName: String): List<String> {
        // Each indexed file contributes its own set, and flatten keeps duplicates across those
        // sets; the ViewUsages facade removes them with distinct.
        return project.getAllStringIndexValues(indexKey, viewName)
            .flatten()
    }

    override fun getAllUsedViews(project: Project): List<String> {
        return project.getAllStringIndexKeys(indexKey)
    }

    override fun hasUsages(project: Project, viewName: String): Boolean {
        // allScope searches library files as well as project content.
        val files = FileBasedIndex.getInstance()
            .getContainingFiles(indexKey, viewName, GlobalSearchScope.allScope(project))

        return files.isNotEmpty()
    }

    override fun getAllViewUsagesInFile(psiFile: PsiFile): Set<String> {
        val data = FileBasedIndex.getInstance()
            .getFileData(indexKey, psiFile.virtualFile ?: return setOf(), psiFile.project)

        // The keys are the view names that the indexer produced for this file.
        return data.keys
    }

    override fun getUsageElements(project: Project, viewName: String): List<PsiElement> {
        val elements = mutableListOf<PsiElement>()
        val files = FileBasedIndex.getInstance()
            .getContainingFiles(indexKey, viewName, GlobalSearchScope.allScope(project))

        files.forEach { file ->
            val psiFile = PsiManager.getInstance(project).findFile(file) ?: return@forEach

            // processFileValues must report the same names the indexer did; otherwise files found
            // through the index contribute no elements.
            processFileValues(psiFile) { name, _, element ->
                if (name == viewName) {
                    elements.add(element)
                }
            }
        }

        return elements
    }
}
