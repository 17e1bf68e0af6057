// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.components;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JBLabel extends JLabel {
    public JBLabel() {
    }

    public JBLabel(String text) {
        super(text);
    }

    public JBLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public JBLabel(Icon icon) {
        super(icon);
    }
}
