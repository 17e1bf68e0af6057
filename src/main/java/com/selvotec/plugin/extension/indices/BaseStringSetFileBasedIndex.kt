/*
 * Base for content-dependent indexes that map string keys to sets of strings. A nested
 * externalizer writes each set as a count followed by its strings, and reads them back in the same
 * order. getInputFilter is left to subclasses, so each one chooses which files are indexed.
 */
package com.selvotec.plugin.extension.indices

import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.KeyDescriptor
import java.io.DataInput
import java.io.DataOutput

abstract class BaseStringSetFileBasedIndex : FileBasedIndexExtension<String, Set<String>>() {
    override fun getKeyDescriptor(): KeyDescriptor<String> {
        return EnumeratorStringDescriptor.INSTANCE
    }

    override fun getValueExternalizer(): DataExternalizer<Set<String>> {
        return StringCollectionDataExternalizer.INSTANCE
    }

    override fun dependsOnFileContent(): Boolean {
        return true
    }

    private class StringCollectionDataExternalizer : DataExternalizer<Set<String>> {
        override fun save(out: DataOutput, value: Set<String>) {
            // The size goes first so read knows how many strings follow; e.g. {"a","b"} is written
            // as 2, "a", "b".
            out.writeInt(value.size)
            for (string in value) {
                // writeUTF throws UTFDataFormatException for a string whose encoded form exceeds
                // 65535 bytes.
                out.writeUTF(string)
            }
        }

        override fun read(input: DataInput): Set<String> {
            return (0 until input.readInt()).map { input.readUTF() }.toSet()
        }

        companion object {
            val INSTANCE = StringCollectionDataExternalizer()
        }
    }
}
