// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import java.beans.PropertyChangeListener;

/** The text editor and its preview side by side. */
public class TextEditorWithPreview extends UserDataHolderBase implements TextEditor {
    private final TextEditor editor;
    private final FileEditor preview;
    private final String name;
    private final JSplitPane component;

    public TextEditorWithPreview(TextEditor editor, FileEditor preview, String editorName) {
        this.editor = editor;
        this.preview = preview;
        this.name = editorName;
        // This stub always shows both components in a plain horizontal JSplitPane, unlike the
        // IntelliJ Platform, which also offers editor-only and preview-only layouts and a toolbar
        // to switch them.
        this.component = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, editor.getComponent(), preview.getComponent());
    }

    @Override
    public Editor getEditor() {
        return editor.getEditor();
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
        return editor.getPreferredFocusedComponent();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setState(FileEditorState state) {
        editor.setState(state);
    }

    @Override
    public boolean isModified() {
        return editor.isModified();
    }

    @Override
    public boolean isValid() {
        return editor.isValid() && preview.isValid();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        editor.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        editor.removePropertyChangeListener(listener);
    }

    @Override
    public void dispose() {
        Disposer.dispose(editor);
        Disposer.dispose(preview);
    }
}
