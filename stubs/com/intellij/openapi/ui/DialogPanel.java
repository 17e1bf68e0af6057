// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui;

import javax.swing.JPanel;
import java.awt.LayoutManager;

public class DialogPanel extends JPanel {
    public DialogPanel() {
    }

    public DialogPanel(LayoutManager layout) {
        super(layout);
    }
}
