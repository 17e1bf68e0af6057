// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.indexing;

import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.KeyDescriptor;

public abstract class FileBasedIndexExtension<K, V> {
    public abstract ID<K, V> getName();

    public abstract DataIndexer<K, V, FileContent> getIndexer();

    public abstract KeyDescriptor<K> getKeyDescriptor();

    public abstract DataExternalizer<V> getValueExternalizer();

    public abstract int getVersion();

    public abstract FileBasedIndex.InputFilter getInputFilter();

    public abstract boolean dependsOnFileContent();
}
