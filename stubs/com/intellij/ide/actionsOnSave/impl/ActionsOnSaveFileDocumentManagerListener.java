// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.actionsOnSave.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

public final class ActionsOnSaveFileDocumentManagerListener {
    public abstract static class ActionOnSave {
        public boolean isEnabledForProject(Project project) {
            return false;
        }

        public void processDocuments(Project project, Document[] documents) {
        }
    }
}
