// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import java.awt.GraphicsEnvironment;

/** With a display, a message box is shown; headless, none is, and a question is answered Cancel. */
public class Messages {
    public static final int OK = 0;
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;

    public static void showMessageDialog(Project project, String message, String title, Icon icon) {
        if (!GraphicsEnvironment.isHeadless()) JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE, icon);
    }

    public static void showErrorDialog(Project project, String message, String title) {
        if (!GraphicsEnvironment.isHeadless()) JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /** Asks with one button for each answer, the first Yes (OK), the last Cancel; closing the box is Cancel. */
    static int ask(String title, String message, Icon icon, String... answers) {
        if (GraphicsEnvironment.isHeadless()) return CANCEL;
        int chosen = JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, icon, answers, answers[0]);
        return chosen < 0 || chosen == answers.length - 1 ? CANCEL : chosen;
    }
}
