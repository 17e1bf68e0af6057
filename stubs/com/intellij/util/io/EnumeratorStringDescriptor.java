// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class EnumeratorStringDescriptor implements KeyDescriptor<String> {
    public static final EnumeratorStringDescriptor INSTANCE = new EnumeratorStringDescriptor();

    @Override
    public void save(DataOutput out, String value) throws IOException {
        // writeUTF throws on strings over 65535 encoded bytes, a limit the platform's descriptor
        // does not have.
        out.writeUTF(value);
    }

    @Override
    public String read(DataInput in) throws IOException {
        return in.readUTF();
    }
}
