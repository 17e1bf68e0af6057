// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vcs.checkin;

import com.intellij.openapi.vcs.CheckinProjectPanel;
import com.intellij.openapi.vcs.changes.CommitContext;

public abstract class CheckinHandlerFactory {
    public abstract CheckinHandler createHandler(CheckinProjectPanel panel, CommitContext commitContext);
}
