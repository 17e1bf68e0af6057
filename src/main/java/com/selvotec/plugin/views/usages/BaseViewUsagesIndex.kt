/*
 * Builds a file index that maps each view name to the variable names passed to it. Subclasses walk
 * a PSI file and report name, variables and element for each usage, and the indexer merges these
 * by name.
 */
package com.selvotec.plugin.views.usages

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileContent
import com.selvotec.plugin.extension.indices.BaseStringSetFileBasedIndex
import com.selvotec.plugin.extension.indices.canIndexAsProjectFile

/**
 * Base class for view usages indexes.
 */
abstract class BaseViewUsagesIndex : BaseStringSetFileBasedIndex() {
    /**
     * Extract view usages data from PSI file.
     */
    abstract fun processIndexValues(psiFile: PsiFile, process: (String, Set<String>, PsiElement) -> Unit)

    override fun getIndexer(): DataIndexer<String, Set<String>, FileContent> {
        return DataIndexer {
            // Files rejected by canIndexAsProjectFile yield an empty map, so they add no keys.
            if (!it.canIndexAsProjectFile()) {
                return@DataIndexer mapOf()
            }

            val result = mutableMapOf<String, Set<String>>()

            processIndexValues(it.psiFile) { name, variables, _ ->
                val old = result[name].orEmpty()
                // Repeated usages of one view in a file take the union of their variable sets, so
                // {a} and then {b, a} gives {a, b}. The reported PSI element is dropped because
                // the index stores only strings.
                result[name] = variables + old
            }

            result
        }
    }
}
