// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class AnActionButton extends AnAction {
}
