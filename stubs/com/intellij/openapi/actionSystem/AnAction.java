// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class AnAction {
    private final Presentation templatePresentation = new Presentation();
    private ShortcutSet shortcutSet = CustomShortcutSet.EMPTY;

    protected AnAction() {
    }

    protected AnAction(String text) {
        templatePresentation.setText(text);
    }

    protected AnAction(String text, String description, Icon icon) {
        templatePresentation.setText(text);
        templatePresentation.setDescription(description);
        templatePresentation.setIcon(icon);
    }

    public abstract void actionPerformed(AnActionEvent e);

    public void update(AnActionEvent e) {
    }

    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.OLD_EDT;
    }

    public final Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    public final ShortcutSet getShortcutSet() {
        return shortcutSet;
    }

    /**
     * Only stores the set; the component is ignored, while the platform binds the shortcut to it.
     */
    public final void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component) {
        this.shortcutSet = shortcutSet;
    }
}
