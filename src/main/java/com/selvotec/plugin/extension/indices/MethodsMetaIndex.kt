/*
 * Indexes which method-meta keys each project file declares. It stores keys only, with no values,
 * so files can be looked up by key.
 */
package com.selvotec.plugin.extension.indices

import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.selvotec.plugin.common.methodsMeta.MethodsMeta

class MethodsMetaIndex : BaseStringFileBasedIndex() {
    override fun getName(): ID<String, Unit> {
        return MethodsMeta.INDEX_KEY
    }

    override fun getIndexer(): DataIndexer<String, Unit, FileContent> {
        return DataIndexer { fileContent ->
            if (!fileContent.canIndexAsProjectFile()) return@DataIndexer mapOf()

            // The value type is Unit, so the null values record nothing but the presence of each
            // key.
            MethodsMeta.getAllMethodsMeta(fileContent.psiFile).keys.associate { it to null }
        }
    }

    override fun getVersion() = 1
}
