// Stand-in for the host (terminal plug-in): only what the plug-in uses.
package org.jetbrains.plugins.terminal;

import com.intellij.terminal.JBTerminalWidget;

/** A terminal widget with a local shell; the stand-in has no shell process behind it. */
public class ShellTerminalWidget extends JBTerminalWidget {
    public String getTypedShellCommand() {
        return "";
    }

    public boolean hasRunningCommands() {
        return false;
    }

    public void executeCommand(String shellCommand) {
    }
}
