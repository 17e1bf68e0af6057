// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.scratch;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;

public abstract class ScratchFileService {
    public enum Option { existing_only, create_if_missing, create_new_always }

    public static ScratchFileService getInstance() {
        return ApplicationManager.getApplication().getService(ScratchFileService.class);
    }

    public abstract VirtualFile findFile(RootType rootType, String pathName, Option option) throws IOException;
}
