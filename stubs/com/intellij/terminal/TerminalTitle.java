// Stand-in for the host (terminal plug-in): only what the plug-in uses.
package com.intellij.terminal;

public class TerminalTitle {
    private String title = "";

    public String buildTitle() {
        return title;
    }
}
