// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JTextField;

public class JBTextField extends JTextField {
    private final StatusText emptyText = new StatusText();

    public JBTextField() {
    }

    public JBTextField(String text) {
        super(text);
    }

    public StatusText getEmptyText() {
        return emptyText;
    }
}
