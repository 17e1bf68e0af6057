// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vfs;

import java.io.IOException;

public abstract class VirtualFile {
    public abstract String getName();

    public abstract String getPath();

    public abstract boolean isDirectory();

    public abstract VirtualFile getParent();

    public abstract VirtualFile[] getChildren();

    public abstract boolean is(VFileProperty property);

    public abstract byte[] contentsToByteArray() throws IOException;

    public abstract void setBinaryContent(byte[] content) throws IOException;

    @Override
    public String toString() {
        return "VirtualFile: " + getPath();
    }
}
