// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

/** With a display, a message box asks and the answer is the button pressed; headless, no box is shown and the answer is Cancel. */
public abstract class MessageDialogBuilder<T extends MessageDialogBuilder<T>> {
    protected final String title;
    protected final String message;
    protected String yesText;
    protected String noText;
    protected String cancelText;
    protected Icon icon;

    protected MessageDialogBuilder(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public static YesNoCancel yesNoCancel(String title, String message) {
        return new YesNoCancel(title, message);
    }

    public static OkCancelDialogBuilder okCancel(String title, String message) {
        return new OkCancelDialogBuilder(title, message);
    }

    protected abstract T getThis();

    public T yesText(String yesText) {
        this.yesText = yesText;
        return getThis();
    }

    public T noText(String noText) {
        this.noText = noText;
        return getThis();
    }

    public T cancelText(String cancelText) {
        this.cancelText = cancelText;
        return getThis();
    }

    public T icon(Icon icon) {
        this.icon = icon;
        return getThis();
    }

    public static final class YesNoCancel extends MessageDialogBuilder<YesNoCancel> {
        private YesNoCancel(String title, String message) {
            super(title, message);
        }

        @Override
        protected YesNoCancel getThis() {
            return this;
        }

        /**
         * The project argument is ignored and the box opens without a parent window, whereas
         * IntelliJ uses the project to pick the dialog's parent.
         */
        public int show(Project project) {
            return Messages.ask(title, message, icon, yesText == null ? "Yes" : yesText, noText == null ? "No" : noText, cancelText == null ? "Cancel" : cancelText);
        }
    }

    public static final class OkCancelDialogBuilder extends MessageDialogBuilder<OkCancelDialogBuilder> {
        private OkCancelDialogBuilder(String title, String message) {
            super(title, message);
        }

        @Override
        protected OkCancelDialogBuilder getThis() {
            return this;
        }

        public boolean ask(Project project) {
            return Messages.ask(title, message, icon, yesText == null ? "OK" : yesText, cancelText == null ? "Cancel" : cancelText) == Messages.OK;
        }
    }
}
