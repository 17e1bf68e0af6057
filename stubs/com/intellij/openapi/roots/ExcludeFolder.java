// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface ExcludeFolder {
    VirtualFile getFile();

    String getUrl();
}
