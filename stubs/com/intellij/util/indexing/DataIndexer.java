// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.indexing;

import java.util.Map;

public interface DataIndexer<Key, Value, Data> {
    Map<Key, Value> map(Data inputData);
}
