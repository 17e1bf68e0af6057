// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.components;

import javax.swing.JTextArea;

public class JBTextArea extends JTextArea {
    public JBTextArea() {
    }

    public JBTextArea(String text) {
        super(text);
    }
}
