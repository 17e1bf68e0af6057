// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij;

public final class CommonBundle {
    public static String getCancelButtonText() {
        return "Cancel";
    }
}
