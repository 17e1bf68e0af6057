// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.options;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public abstract class ShowSettingsUtil {
    public static ShowSettingsUtil getInstance() {
        return ApplicationManager.getApplication().getService(ShowSettingsUtil.class);
    }

    public abstract <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass);
}
