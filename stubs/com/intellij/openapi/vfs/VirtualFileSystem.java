// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vfs;

public abstract class VirtualFileSystem {
    public abstract String getProtocol();

    public abstract VirtualFile findFileByPath(String path);

    public abstract VirtualFile refreshAndFindFileByPath(String path);
}
