// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.components;

import javax.swing.JButton;

public class ActionLink extends JButton {
    public ActionLink(String text) {
        super(text);
    }
}
