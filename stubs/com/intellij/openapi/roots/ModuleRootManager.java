// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class ModuleRootManager {
    public static ModuleRootManager getInstance(Module module) {
        return module.getService(ModuleRootManager.class);
    }

    public abstract VirtualFile[] getContentRoots();

    public abstract ModifiableRootModel getModifiableModel();
}
