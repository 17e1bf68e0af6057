// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;

public final class ProjectUtil {
    public static ModuleRootManager getRootManager(Module module) {
        return ModuleRootManager.getInstance(module);
    }
}
