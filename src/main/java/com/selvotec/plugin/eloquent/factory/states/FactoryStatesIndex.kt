/*
 * Indexes each PHP project file by the factory states found in it. For every outer key returned by
 * findAllFactoryStates it stores only the set of keys of the inner map. The input filter limits
 * indexing to PHP files.
 */
package com.selvotec.plugin.eloquent.factory.states

import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.extension.indices.BaseStringFileBasedIndex
import com.selvotec.plugin.extension.indices.BaseStringSetFileBasedIndex
import com.selvotec.plugin.extension.indices.canIndexAsProjectFile

class FactoryStatesIndex : BaseStringSetFileBasedIndex() {
    override fun getName(): ID<String, Set<String>> {
        return EloquentFactoryStates.STATES_INDEX_KEY
    }

    override fun getIndexer(): DataIndexer<String, Set<String>, FileContent> {
        return DataIndexer { fileContent ->
            if (!fileContent.canIndexAsProjectFile()) return@DataIndexer mapOf()
            val phpFile = fileContent.psiFile as? PhpFile ?: return@DataIndexer mapOf()

            // Only the inner keys are kept and their values are dropped, so the index holds names
            // rather than elements.
            EloquentFactoryStates.findAllFactoryStates(phpFile).mapValues { it.value.keys }
        }
    }

    override fun getInputFilter(): FileBasedIndex.InputFilter {
        return BaseStringFileBasedIndex.phpFilesInputFilter
    }

    /**
     * Raise this number whenever the stored data changes shape, so the platform rebuilds the
     * index.
     */
    override fun getVersion() = 1
}
