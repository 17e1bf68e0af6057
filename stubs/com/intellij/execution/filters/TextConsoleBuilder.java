// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.filters;

import com.intellij.execution.ui.ConsoleView;

public abstract class TextConsoleBuilder {
    public abstract ConsoleView getConsole();
}
