// Stand-in for the host (terminal plug-in): only what the plug-in uses.
package com.intellij.terminal;

import com.intellij.terminal.ui.TerminalWidget;

import javax.swing.JPanel;

public class JBTerminalWidget extends JPanel {
    private final JBTerminalPanel terminalPanel = new JBTerminalPanel();
    private final TerminalTitle terminalTitle = new TerminalTitle();

    /** The classic terminal widget behind a terminal widget, or null if it has none. */
    public static JBTerminalWidget asJediTermWidget(TerminalWidget widget) {
        return widget instanceof JBTerminalWidget ? (JBTerminalWidget) widget : null;
    }

    public JBTerminalPanel getTerminalPanel() {
        return terminalPanel;
    }

    public TerminalTitle getTerminalTitle() {
        return terminalTitle;
    }
}
