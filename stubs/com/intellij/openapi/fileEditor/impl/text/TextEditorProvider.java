// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class TextEditorProvider {
    public static TextEditorProvider getInstance() {
        return ApplicationManager.getApplication().getService(TextEditorProvider.class);
    }

    public abstract FileEditor createEditor(Project project, VirtualFile file);
}
