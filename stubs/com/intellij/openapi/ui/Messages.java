// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

/** No message box is shown in the stand-in. */
public class Messages {
    public static final int OK = 0;
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;

    public static void showMessageDialog(Project project, String message, String title, Icon icon) {
    }

    public static void showErrorDialog(Project project, String message, String title) {
    }
}
