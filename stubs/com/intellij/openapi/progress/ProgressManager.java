// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

public abstract class ProgressManager {
    public static ProgressManager getInstance() {
        return ApplicationManager.getApplication().getService(ProgressManager.class);
    }

    /** Nothing is ever cancelled in the stand-in. */
    public static void checkCanceled() throws ProcessCanceledException {
    }

    public abstract void run(Task task);

    /** Runs the computation as a modal task and returns its result, or throws what it threw. */
    @SuppressWarnings("unchecked")
    public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, String title, boolean canBeCanceled, Project project) throws E {
        Object[] outcome = new Object[2];
        run(new Task.Modal(project, title, canBeCanceled) {
            @Override
            public void run(ProgressIndicator indicator) {
                try {
                    outcome[0] = process.compute();
                } catch (Exception e) {
                    outcome[1] = e;
                }
            }
        });
        if (outcome[1] != null) throw (E) outcome[1];
        return (T) outcome[0];
    }
}
