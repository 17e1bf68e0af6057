// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ide;

import com.intellij.openapi.application.ApplicationManager;

import java.awt.datatransfer.Transferable;

public abstract class CopyPasteManager {
    public static CopyPasteManager getInstance() {
        return ApplicationManager.getApplication().getService(CopyPasteManager.class);
    }

    public abstract void setContents(Transferable content);
}
