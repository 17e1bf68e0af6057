// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import com.intellij.util.ui.EditableModel;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class ToolbarDecorator {
    private final JComponent component;

    private ToolbarDecorator(JComponent component) {
        this.component = component;
    }

    public static ToolbarDecorator createDecorator(JList<?> list, EditableModel model) {
        return new ToolbarDecorator(list);
    }

    public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
        return this;
    }

    public ToolbarDecorator setEditAction(AnActionButtonRunnable action) {
        return this;
    }

    public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) {
        return this;
    }

    public JPanel createPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(component, BorderLayout.CENTER);
        return panel;
    }
}
