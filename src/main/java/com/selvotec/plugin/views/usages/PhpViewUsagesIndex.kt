/*
 * Registers the PHP form of the view-usages index under PhpViewUsages.INDEX_KEY. It reuses
 * PhpViewUsages.processValues to pull view names and variables out of PHP files.
 */
package com.selvotec.plugin.views.usages

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import com.jetbrains.php.lang.PhpFileType

/**
 * Index for PHP: view('name', ['variable' => 'type'])
 */
class PhpViewUsagesIndex : BaseViewUsagesIndex() {
    override fun getName(): ID<String, Set<String>> {
        return PhpViewUsages.INDEX_KEY
    }

    override fun processIndexValues(psiFile: PsiFile, process: (String, Set<String>, PsiElement) -> Unit) {
        PhpViewUsages.processValues(psiFile, process)
    }

    override fun getInputFilter(): FileBasedIndex.InputFilter {
        return FileBasedIndex.InputFilter {
            // Both checks must pass, so a .php name without the PHP file type is skipped.
            it.name.endsWith(".php") && it.fileType is PhpFileType
        }
    }

    override fun getVersion(): Int {
        // Changing this number makes the platform discard stored data and reindex, so it must
        // change whenever the extraction does.
        return 9
    }
}
