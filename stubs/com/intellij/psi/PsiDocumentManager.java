// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

public abstract class PsiDocumentManager {
    public static PsiDocumentManager getInstance(Project project) {
        return project.getService(PsiDocumentManager.class);
    }

    public abstract Document getDocument(PsiFile file);

    public abstract PsiFile getPsiFile(Document document);

    public abstract void commitDocument(Document document);

    public abstract void commitAllDocuments();

    public abstract void doPostponedOperationsAndUnblockDocument(Document document);

    public abstract void performWhenAllCommitted(Runnable action);
}
