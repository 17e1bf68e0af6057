// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface DataExternalizer<Data> {
    void save(DataOutput out, Data value) throws IOException;

    Data read(DataInput in) throws IOException;
}
