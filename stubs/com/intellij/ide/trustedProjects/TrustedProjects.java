// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.trustedProjects;

import com.intellij.openapi.project.Project;

/** Every project opened by the stand-in counts as untrusted unless a caller marks it. */
public final class TrustedProjects {
    private static final java.util.Set<Project> TRUSTED = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static boolean isProjectTrusted(Project project) {
        return TRUSTED.contains(project);
    }

    public static void setProjectTrusted(Project project, boolean trusted) {
        if (trusted) TRUSTED.add(project); else TRUSTED.remove(project);
    }
}
