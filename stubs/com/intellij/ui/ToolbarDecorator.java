// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import com.intellij.util.ui.EditableModel;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import java.awt.BorderLayout;

public class ToolbarDecorator {
    private final JComponent component;

    private ToolbarDecorator(JComponent component) {
        this.component = component;
    }

    public static ToolbarDecorator createDecorator(JList<?> list, EditableModel model) {
        return new ToolbarDecorator(list);
    }

    public static ToolbarDecorator createDecorator(JList<?> list) {
        return new ToolbarDecorator(list);
    }

    public static ToolbarDecorator createDecorator(JTable table) {
        return new ToolbarDecorator(table);
    }

    public ToolbarDecorator setMoveUpAction(AnActionButtonRunnable action) {
        return this;
    }

    public ToolbarDecorator setMoveDownAction(AnActionButtonRunnable action) {
        return this;
    }

    public ToolbarDecorator setAddActionUpdater(AnActionButtonUpdater updater) {
        return this;
    }

    public ToolbarDecorator setEditActionUpdater(AnActionButtonUpdater updater) {
        return this;
    }

    public ToolbarDecorator setRemoveActionUpdater(AnActionButtonUpdater updater) {
        return this;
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
