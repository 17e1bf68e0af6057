// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public abstract class CommandProcessor {
    public static CommandProcessor getInstance() {
        return ApplicationManager.getApplication().getService(CommandProcessor.class);
    }

    public abstract void executeCommand(Project project, Runnable runnable, String name, Object groupId);

}
