// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.idea;

public final class IdeaLogger {
    public static String ourLastActionId = "";
}
