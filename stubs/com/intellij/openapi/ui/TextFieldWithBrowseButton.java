// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

public class TextFieldWithBrowseButton extends JPanel {
    private final JTextField textField = new JTextField();
    private final JButton button = new JButton("...");

    public TextFieldWithBrowseButton() {
        super(new BorderLayout());
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    public void addBrowseFolderListener(TextBrowseFolderListener listener) {
        button.addActionListener(listener);
    }

    public JTextField getTextField() {
        return textField;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }
}
