/*
 * Builds a file-based index that maps container string keys to an encoded form of their bound
 * type. It reads only PHP files whose names end in Provider.php. The indexer asks
 * LaravelContainerStrings for each file's bindings, encodes each type and stores the key and value
 * pairs. Keys use the enumerated string descriptor, and values go through the private UTF
 * externalizer. Indexing yields an empty map when the project setting disables indexing or the
 * parsed file is not a PhpFile.
 */
package com.selvotec.plugin.facades

import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.KeyDescriptor
import com.jetbrains.php.lang.PhpFileType
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.common.helpers.encodeToBase64
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import java.io.DataInput
import java.io.DataOutput

class ContainerStringsFileBasedIndex : FileBasedIndexExtension<String, String>() {
    override fun getKeyDescriptor(): KeyDescriptor<String> {
        return EnumeratorStringDescriptor.INSTANCE
    }

    override fun getValueExternalizer(): DataExternalizer<String> {
        return StringDataExternalizer.INSTANCE
    }

    /**
     * True, so each file's entries are recomputed from its content whenever that content changes.
     */
    override fun dependsOnFileContent(): Boolean {
        return true
    }

    override fun getName(): ID<String, String> {
        return LaravelContainerStrings.INDEX_KEY
    }

    override fun getIndexer(): DataIndexer<String, String, FileContent> {
        return DataIndexer { fileContent ->
            if (LaravelIdeaSettings.getInstance(fileContent.project).indexDisabled()) {
                return@DataIndexer emptyMap()
            }

            val phpFile = fileContent.psiFile as? PhpFile ?: return@DataIndexer emptyMap()

            // The PsiElement in each triple is dropped, and entries whose type cannot be encoded
            // are skipped. If one file binds the same key twice, toMap keeps the last value.
            LaravelContainerStrings
                .findFileStrings(phpFile)
                .mapNotNull {
                    val contentBase64 = it.second.encodeToBase64()

                    if (contentBase64 != null) {
                        Pair(it.first, contentBase64)
                    } else {
                        null
                    }

                }
                .toMap()
        }
    }

    override fun getInputFilter(): FileBasedIndex.InputFilter {
        return FileBasedIndex.InputFilter { file ->
            file.name.endsWith("Provider.php") && file.fileType is PhpFileType
        }
    }

    override fun getVersion(): Int {
        return 1
    }

    private class StringDataExternalizer : DataExternalizer<String> {
        /**
         * writeUTF stores modified UTF-8 behind a two-byte length, so a value longer than 65535
         * encoded bytes throws instead of being saved.
         */
        override fun save(out: DataOutput, value: String) {
            out.writeUTF(value)
        }

        override fun read(input: DataInput): String {
            return input.readUTF()
        }

        companion object {
            val INSTANCE = StringDataExternalizer()
        }
    }
}
