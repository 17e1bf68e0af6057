// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

import java.util.EventObject;

public class CaretEvent extends EventObject {
    private final Caret caret;

    public CaretEvent(Editor editor, Caret caret) {
        super(editor);
        this.caret = caret;
    }

    public Editor getEditor() {
        return (Editor) getSource();
    }

    public Caret getCaret() {
        return caret;
    }
}
