// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

public interface JBPopup {
    void show(RelativePoint point);
}
