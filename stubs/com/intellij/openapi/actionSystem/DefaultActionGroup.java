// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * No comment is needed in most of these stub files because they behave as the platform classes do.
 */
public class DefaultActionGroup extends ActionGroup {
    private final List<AnAction> actions = new ArrayList<>();

    public DefaultActionGroup() {
    }

    public DefaultActionGroup(AnAction... actions) {
        this.actions.addAll(Arrays.asList(actions));
    }

    public DefaultActionGroup(String name, boolean popup) {
        super(name, popup);
    }

    public void add(AnAction action) {
        actions.add(action);
    }

    public void addSeparator() {
        actions.add(Separator.getInstance());
    }

    @Override
    public AnAction[] getChildren(AnActionEvent e) {
        return actions.toArray(new AnAction[0]);
    }
}
