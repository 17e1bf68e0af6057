// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

/** No message box is shown in the stand-in: every question is answered "no". */
public final class MessageUtil {
    public static boolean showYesNoDialog(String title, String message, Project project) {
        return false;
    }

    public static boolean showYesNoDialog(String title, String message, Project project, String yesText) {
        return false;
    }

    public static boolean showYesNoDialog(String title, String message, Project project, String yesText, String noText) {
        return false;
    }

    public static boolean showOkNoDialog(String title, String message, Project project) {
        return false;
    }
}
