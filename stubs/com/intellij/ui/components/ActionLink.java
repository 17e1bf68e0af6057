// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.components;

import javax.swing.JButton;
import java.awt.event.ActionListener;

public class ActionLink extends JButton {
    public ActionLink(String text) {
        super(text);
    }

    public ActionLink(String text, ActionListener listener) {
        super(text);
        addActionListener(listener);
    }

    public void setExternalLinkIcon() {
    }
}
