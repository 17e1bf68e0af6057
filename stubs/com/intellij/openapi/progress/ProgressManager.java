// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;

public abstract class ProgressManager {
    public static ProgressManager getInstance() {
        return ApplicationManager.getApplication().getService(ProgressManager.class);
    }

    /** Nothing is ever cancelled in the stand-in. */
    public static void checkCanceled() throws ProcessCanceledException {
    }

    public abstract void run(Task task);
}
