// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileEditorManager {
    public static FileEditorManager getInstance(Project project) {
        return project.getService(FileEditorManager.class);
    }

    public abstract Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor);

    public abstract FileEditor[] openFile(VirtualFile file, boolean focusEditor);

    public abstract Editor getSelectedTextEditor();
}
