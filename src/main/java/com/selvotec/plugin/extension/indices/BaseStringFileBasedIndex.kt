/*
 * Base for content-dependent file indexes that key on strings and store no value, so only whether
 * a key occurs in a file matters. Keys are stored through the enumerator string descriptor and
 * values through EmptyDataExternalizer. By default, only PHP files reach a subclass's indexer.
 */
package com.selvotec.plugin.extension.indices

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.KeyDescriptor
import com.jetbrains.php.lang.PhpFileType

abstract class BaseStringFileBasedIndex : FileBasedIndexExtension<String, Unit>() {
    override fun getKeyDescriptor(): KeyDescriptor<String> {
        return EnumeratorStringDescriptor.INSTANCE
    }

    override fun getValueExternalizer(): DataExternalizer<Unit> {
        return EmptyDataExternalizer
    }
    override fun getInputFilter(): FileBasedIndex.InputFilter {
        return phpFilesInputFilter
    }

    /**
     * True makes the platform hand file contents to the indexer instead of indexing by file
     * metadata alone.
     */
    override fun dependsOnFileContent(): Boolean {
        return true
    }

    companion object {
        val phpFilesInputFilter: FileBasedIndex.InputFilter = FileBasedIndex.InputFilter { file: VirtualFile ->
            file.fileType is PhpFileType
        }
    }
}
