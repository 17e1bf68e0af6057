// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.filters;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public abstract class TextConsoleBuilderFactory {
    public static TextConsoleBuilderFactory getInstance() {
        return ApplicationManager.getApplication().getService(TextConsoleBuilderFactory.class);
    }

    public abstract TextConsoleBuilder createBuilder(Project project);
}
