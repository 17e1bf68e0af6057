// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.wm;

public interface StatusBar {
    void updateWidget(String id);
}
