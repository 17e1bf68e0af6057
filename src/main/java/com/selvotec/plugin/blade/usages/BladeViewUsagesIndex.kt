/*
 * Registers the file-based index under BladeViewUsages.INDEX_KEY. It fills the index from
 * BladeViewUsages.processValues, the same extraction the provider uses, and only accepts Blade
 * files.
 */
package com.selvotec.plugin.blade.usages

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import com.jetbrains.php.blade.BladeFileType
import com.selvotec.plugin.views.usages.BaseViewUsagesIndex

class BladeViewUsagesIndex : BaseViewUsagesIndex() {

    override fun getName(): ID<String, Set<String>> {
        return BladeViewUsages.INDEX_KEY
    }

    override fun processIndexValues(psiFile: PsiFile, process: (String, Set<String>, PsiElement) -> Unit) {
        BladeViewUsages.processValues(psiFile, process)
    }

    override fun getInputFilter(): FileBasedIndex.InputFilter {
        return FileBasedIndex.InputFilter {
            // Both checks must pass: a .blade.php file mapped to another file type is skipped.
            it.name.endsWith(".blade.php") && it.fileType is BladeFileType
        }
    }

    /**
     * The platform rebuilds stored index data when this number changes.
     */
    override fun getVersion(): Int = 3

}
