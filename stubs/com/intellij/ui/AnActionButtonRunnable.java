// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

public interface AnActionButtonRunnable {
    void run(AnActionButton button);
}
