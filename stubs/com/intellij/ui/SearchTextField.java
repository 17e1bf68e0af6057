// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;

public class SearchTextField extends JPanel {
    private final JTextField textEditor = new JTextField();

    public SearchTextField() {
        this(true);
    }

    /**
     * historyEnabled is ignored; the platform keeps a search history when it is true.
     */
    public SearchTextField(boolean historyEnabled) {
        super(new BorderLayout());
        add(textEditor, BorderLayout.CENTER);
    }

    public JTextField getTextEditor() {
        return textEditor;
    }

    public String getText() {
        return textEditor.getText();
    }

    public void setText(String text) {
        textEditor.setText(text);
    }

    public void addDocumentListener(DocumentListener listener) {
        textEditor.getDocument().addDocumentListener(listener);
    }
}
