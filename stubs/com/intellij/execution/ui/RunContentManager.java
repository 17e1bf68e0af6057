// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.openapi.project.Project;

public interface RunContentManager {
    static RunContentManager getInstance(Project project) {
        return project.getService(RunContentManager.class);
    }

    void showRunContent(Executor executor, RunContentDescriptor descriptor);

    void toFrontRunContent(Executor executor, RunContentDescriptor descriptor);
}
