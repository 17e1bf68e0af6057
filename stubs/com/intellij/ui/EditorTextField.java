// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;

import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A one-line editor: a plain text field whose changes reach the editor document listeners. */
public class EditorTextField extends JPanel {
    private final JTextField field = new JTextField();
    private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();
    private final Document document = new FieldDocument();

    public EditorTextField() {
        this("");
    }

    public EditorTextField(String text) {
        super(new BorderLayout());
        field.setText(text);
        add(field, BorderLayout.CENTER);
        field.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            @Override
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                fireChanged();
            }

            @Override
            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                fireChanged();
            }

            @Override
            public void changedUpdate(javax.swing.event.DocumentEvent e) {
            }
        });
    }

    private void fireChanged() {
        for (DocumentListener listener : listeners) listener.documentChanged(new DocumentEvent(document));
    }

    public String getText() {
        return field.getText();
    }

    public void setText(String text) {
        field.setText(text);
    }

    public Document getDocument() {
        return document;
    }

    public void addDocumentListener(DocumentListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void addKeyListener(KeyListener l) {
        field.addKeyListener(l);
    }

    private final class FieldDocument implements Document {
        @Override
        public String getText() {
            return field.getText();
        }

        @Override
        public int getLineNumber(int offset) {
            return 0;
        }

        @Override
        public int getLineStartOffset(int line) {
            return 0;
        }

        @Override
        public int getLineEndOffset(int line) {
            return getTextLength();
        }

        /**
         * Replaces the text in the Swing field directly, without the write action that the
         * platform document requires.
         */
        @Override
        public void replaceString(int startOffset, int endOffset, CharSequence s) {
            String text = field.getText();
            field.setText(text.substring(0, startOffset) + s + text.substring(endOffset));
        }

        @Override
        public void addDocumentListener(DocumentListener listener) {
            EditorTextField.this.addDocumentListener(listener);
        }
    }
}
