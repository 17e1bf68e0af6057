// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.projectView.actions;

import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class MarkRootActionBase {
    /** The stand-in root model has no content entries. */
    public static ContentEntry findContentEntry(ModifiableRootModel model, VirtualFile vFile) {
        return null;
    }
}
