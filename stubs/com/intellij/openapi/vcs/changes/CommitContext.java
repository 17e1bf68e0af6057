// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.util.UserDataHolderBase;

public class CommitContext extends UserDataHolderBase {
}
