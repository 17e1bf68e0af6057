// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.ui.awt.RelativePoint;

public abstract class AnActionButton extends AnAction {
    public abstract RelativePoint getPreferredPopupPoint();
}
