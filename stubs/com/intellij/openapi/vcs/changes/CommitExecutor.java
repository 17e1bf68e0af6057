// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vcs.changes;

public interface CommitExecutor {
    String getActionText();
}
