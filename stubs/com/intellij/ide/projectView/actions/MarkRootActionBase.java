// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.projectView.actions;

import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class MarkRootActionBase {
    /** The model's content entry that holds the file, or null. */
    public static ContentEntry findContentEntry(ModifiableRootModel model, VirtualFile vFile) {
        for (ContentEntry entry : model.getContentEntries()) {
            if (entry.getFile() != null && FileUtil.isAncestor(entry.getFile().getPath(), vFile.getPath(), false)) return entry;
        }
        return null;
    }
}
