// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
    protected final Project myProject;
    protected String myTitle;

    /**
     * canBeCancelled is ignored here; the platform keeps it to decide whether the progress can be
     * cancelled.
     */
    protected Task(Project project, String title, boolean canBeCancelled) {
        myProject = project;
        myTitle = title;
    }

    public abstract void run(ProgressIndicator indicator);

    public final Project getProject() {
        return myProject;
    }

    public final String getTitle() {
        return myTitle;
    }

    public final void queue() {
        ProgressManager.getInstance().run(this);
    }

    public abstract static class Modal extends Task {
        public Modal(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }
    }

    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }
    }
}
