// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

public interface ToolWindow {
    ContentManager getContentManager();

    boolean isVisible();

    void show();

    void activate(Runnable runnable);
}
