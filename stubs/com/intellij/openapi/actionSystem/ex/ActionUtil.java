// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.Key;

public final class ActionUtil {
    public static final Key<Boolean> SHOW_TEXT_IN_TOOLBAR = Key.create("SHOW_TEXT_IN_TOOLBAR");

    public static void performAction(AnAction action, AnActionEvent event) {
        action.update(event);
        if (event.getPresentation().isEnabled()) action.actionPerformed(event);
    }
}
