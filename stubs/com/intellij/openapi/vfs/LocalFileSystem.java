// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vfs;

import com.intellij.openapi.application.ApplicationManager;

import java.io.File;

public abstract class LocalFileSystem extends VirtualFileSystem {
    public static final String PROTOCOL = "file";

    public static LocalFileSystem getInstance() {
        return ApplicationManager.getApplication().getService(LocalFileSystem.class);
    }

    @Override
    public String getProtocol() {
        return PROTOCOL;
    }

    public VirtualFile refreshAndFindFileByIoFile(File file) {
        return refreshAndFindFileByPath(file.getAbsolutePath().replace('\\', '/'));
    }
}
