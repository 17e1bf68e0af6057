// Stand-in for the host (terminal plug-in): only what the plug-in uses.
package com.intellij.terminal;

import javax.swing.JPanel;

public class JBTerminalPanel extends JPanel {
    public void scrollToShowAllOutput() {
    }
}
