// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public abstract class ToggleAction extends AnAction {
    public ToggleAction(String text) {
        super(text);
    }

    public abstract boolean isSelected(AnActionEvent e);

    public abstract void setSelected(AnActionEvent e, boolean state);

    @Override
    public final void actionPerformed(AnActionEvent e) {
        setSelected(e, !isSelected(e));
    }

    @Override
    public void update(AnActionEvent e) {
    }
}
