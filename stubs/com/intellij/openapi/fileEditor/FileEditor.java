// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.beans.PropertyChangeListener;

public interface FileEditor extends UserDataHolder, Disposable {
    JComponent getComponent();

    JComponent getPreferredFocusedComponent();

    String getName();

    void setState(FileEditorState state);

    boolean isModified();

    boolean isValid();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    default FileEditorLocation getCurrentLocation() {
        return null;
    }

    default BackgroundEditorHighlighter getBackgroundHighlighter() {
        return null;
    }

    /**
     * This is always null in the stub. The platform reads the file from the editor's user data.
     */
    default VirtualFile getFile() {
        return null;
    }
}
