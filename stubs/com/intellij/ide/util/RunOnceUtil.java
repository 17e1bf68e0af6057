// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;

public final class RunOnceUtil {
    public static boolean runOnceForProject(Project project, String id, Runnable activity) {
        return runOnce(PropertiesComponent.getInstance(project), id, activity);
    }

    public static boolean runOnceForApp(String id, Runnable activity) {
        return runOnce(PropertiesComponent.getInstance(), id, activity);
    }

    private static boolean runOnce(PropertiesComponent storage, String id, Runnable activity) {
        // The mark is kept only in memory, so each new run repeats the activity.
        String key = "RunOnceActivity." + id;
        if (storage.getBoolean(key, false)) return false;
        storage.setValue(key, true, false);
        activity.run();
        return true;
    }
}
