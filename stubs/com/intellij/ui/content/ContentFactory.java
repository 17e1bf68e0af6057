// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.content;

import com.intellij.openapi.application.ApplicationManager;

import javax.swing.JComponent;

public interface ContentFactory {
    static ContentFactory getInstance() {
        return ApplicationManager.getApplication().getService(ContentFactory.class);
    }

    Content createContent(JComponent component, String displayName, boolean isLockable);
}
