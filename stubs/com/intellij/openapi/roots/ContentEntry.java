// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface ContentEntry {
    VirtualFile getFile();

    String getUrl();

    ExcludeFolder[] getExcludeFolders();

    void removeExcludeFolder(ExcludeFolder excludeFolder);

    void addExcludeFolder(VirtualFile file);

    void addExcludeFolder(String url);

    boolean removeExcludeFolder(String url);
}
