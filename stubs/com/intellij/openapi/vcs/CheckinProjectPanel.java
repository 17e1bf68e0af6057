// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;

public interface CheckinProjectPanel {
    Project getProject();

    String getCommitActionName();
}
