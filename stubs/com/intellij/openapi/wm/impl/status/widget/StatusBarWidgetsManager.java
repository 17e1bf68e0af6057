// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.wm.impl.status.widget;

import com.intellij.openapi.wm.StatusBarWidgetFactory;

public abstract class StatusBarWidgetsManager {
    public abstract void updateWidget(StatusBarWidgetFactory factory);
}
