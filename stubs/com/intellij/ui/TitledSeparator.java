// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class TitledSeparator extends JPanel {
    public TitledSeparator(String text) {
        super(new BorderLayout());
        add(new JLabel(text), BorderLayout.WEST);
    }
}
