// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.injected.editor;

import com.intellij.openapi.vfs.VirtualFile;

public interface VirtualFileWindow {
    VirtualFile getDelegate();
}
