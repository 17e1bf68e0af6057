// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.components;

import javax.swing.JPanel;
import java.awt.LayoutManager;

public class JBPanel<T extends JBPanel> extends JPanel {
    public JBPanel() {
    }

    public JBPanel(LayoutManager layout) {
        super(layout);
    }
}
