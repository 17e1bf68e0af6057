// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.process;

import com.intellij.openapi.project.Project;

public final class ProcessTerminatedListener {
    public static void attach(ProcessHandler processHandler, Project project, String message) {
    }
}
