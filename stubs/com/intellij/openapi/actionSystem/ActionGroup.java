// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
    private boolean popup;

    public ActionGroup() {
    }

    public ActionGroup(String shortName, boolean popup) {
        super(shortName);
        this.popup = popup;
    }

    public abstract AnAction[] getChildren(AnActionEvent e);

    @Override
    public void actionPerformed(AnActionEvent e) {
    }

    public boolean isPopup() {
        return popup;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }
}
