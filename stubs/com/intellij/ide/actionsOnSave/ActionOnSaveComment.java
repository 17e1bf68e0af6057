// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.actionsOnSave;

public final class ActionOnSaveComment {
    private final String text;
    private final boolean warning;

    private ActionOnSaveComment(String text, boolean warning) {
        this.text = text;
        this.warning = warning;
    }

    public static ActionOnSaveComment info(String text) {
        return new ActionOnSaveComment(text, false);
    }

    public static ActionOnSaveComment warning(String text) {
        return new ActionOnSaveComment(text, true);
    }

    public String getText() {
        return text;
    }

    public boolean isWarning() {
        return warning;
    }
}
