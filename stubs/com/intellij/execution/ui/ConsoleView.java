// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

public interface ConsoleView extends ExecutionConsole {
    void print(String text, ConsoleViewContentType contentType);

    void clear();

    void attachToProcess(ProcessHandler processHandler);
}
