// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.textCompletion;

import com.intellij.openapi.project.Project;

import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

public class TextFieldWithCompletion extends JPanel {
    private final JTextField field = new JTextField();

    public TextFieldWithCompletion(Project project, TextCompletionProvider provider, String value, boolean oneLineMode, boolean autoPopup, boolean forceAutoPopup) {
        super(new BorderLayout());
        field.setText(value);
        add(field, BorderLayout.CENTER);
    }

    public String getText() {
        return field.getText();
    }

    public void setText(String text) {
        field.setText(text);
    }
}
