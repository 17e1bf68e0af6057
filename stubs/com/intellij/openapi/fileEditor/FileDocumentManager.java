// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileDocumentManager {
    public static FileDocumentManager getInstance() {
        return ApplicationManager.getApplication().getService(FileDocumentManager.class);
    }

    public abstract Document getDocument(VirtualFile file);

    public abstract Document[] getUnsavedDocuments();

    public abstract void saveDocument(Document document);

    public abstract void saveAllDocuments();
}
