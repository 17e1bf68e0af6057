package com.selvotec.plugin.extension.indices

import com.intellij.util.io.DataExternalizer
import java.io.DataInput
import java.io.DataOutput

object EmptyDataExternalizer : DataExternalizer<Unit> {
    override fun save(out: DataOutput, value: Unit?) {
        // No data to save for Unit
    }

    /**
     * Unit carries no bytes, so nothing is read, matching save writing nothing.
     */
    override fun read(input: DataInput): Nothing? {
        // Nothing to read as Unit has no data
        return null
    }
}
