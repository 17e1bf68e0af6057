/*
 * Indexes the names of custom methods found in PHP files, storing each name as a key with no value
 * so lookups can find the files that define it. The platform runs the indexer once per PHP file.
 * It returns nothing when project settings disable indexing or the parsed file is not a PhpFile.
 * Otherwise it keys on the first element of each pair from CustomMethods.findAllCustomMethods.
 */
package com.selvotec.plugin.extension.indices

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.jetbrains.php.lang.PhpFileType
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class CustomMethodsIndex : BaseStringFileBasedIndex() {
    override fun getName(): ID<String, Unit> {
        return CustomMethods.INDEX_KEY
    }

    override fun getIndexer(): DataIndexer<String, Unit, FileContent> {
        return DataIndexer { fileContent: FileContent -> indexFileContent(fileContent) }
    }

    override fun getInputFilter(): FileBasedIndex.InputFilter {
        return FileBasedIndex.InputFilter { file: VirtualFile ->
            file.fileType is PhpFileType
        }
    }

    override fun getVersion(): Int {
        // Raising this number makes the platform discard stored data and rebuild it, which is
        // needed whenever the indexer output changes.
        return 11
    }

    private fun indexFileContent(fileContent: FileContent): Map<String, Unit?> {
        val settings = LaravelIdeaSettings.getInstance(fileContent.project)
        if (settings.indexDisabled()) {
            return emptyMap()
        }
        val phpFile = fileContent.psiFile as? PhpFile ?: return emptyMap()
        return CustomMethods.findAllCustomMethods(phpFile, true)
            .associate { it.first to null }
    }
}
