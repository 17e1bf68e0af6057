// Stand-in for the host (terminal plug-in): only what the plug-in uses.
package com.intellij.terminal.ui;

public interface TerminalWidget {
    void sendCommandToExecute(String shellCommand);
}
