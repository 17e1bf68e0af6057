// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.project;

public abstract class DumbService {
    public static DumbService getInstance(Project project) {
        return project.getService(DumbService.class);
    }

    /** True while the project is indexing; a project without the service is never dumb. */
    public static boolean isDumb(Project project) {
        DumbService service = getInstance(project);
        return service != null && service.isDumb();
    }

    public abstract boolean isDumb();

    public abstract void runWhenSmart(Runnable runnable);

    public abstract void smartInvokeLater(Runnable runnable);

    public abstract void showDumbModeNotification(String message);
}
