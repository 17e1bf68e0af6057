// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.ui.EditableModel;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.util.LinkedHashMap;
import java.util.Map;

/** The list or table under a toolbar with a button for each action set; an updater is asked when its button is pressed. */
public class ToolbarDecorator {
    private final JComponent component;
    private final Map<String, AnActionButtonRunnable> actions = new LinkedHashMap<>();
    private final Map<String, AnActionButtonUpdater> updaters = new LinkedHashMap<>();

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
        actions.put("Up", action);
        return this;
    }

    public ToolbarDecorator setMoveDownAction(AnActionButtonRunnable action) {
        actions.put("Down", action);
        return this;
    }

    public ToolbarDecorator setAddActionUpdater(AnActionButtonUpdater updater) {
        updaters.put("Add", updater);
        return this;
    }

    public ToolbarDecorator setEditActionUpdater(AnActionButtonUpdater updater) {
        updaters.put("Edit", updater);
        return this;
    }

    public ToolbarDecorator setRemoveActionUpdater(AnActionButtonUpdater updater) {
        updaters.put("Remove", updater);
        return this;
    }

    public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
        actions.put("Add", action);
        return this;
    }

    public ToolbarDecorator setEditAction(AnActionButtonRunnable action) {
        actions.put("Edit", action);
        return this;
    }

    public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) {
        actions.put("Remove", action);
        return this;
    }

    public JPanel createPanel() {
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        actions.forEach((name, runnable) -> {
            // Buttons show the action name as text, where the platform shows icons.
            JButton button = new JButton(name);
            AnActionButton actionButton = new AnActionButton() {
                @Override
                public RelativePoint getPreferredPopupPoint() {
                    return new RelativePoint(button, new Point(0, button.getHeight()));
                }

                @Override
                public void actionPerformed(AnActionEvent e) {
                    runnable.run(this);
                }
            };
            button.addActionListener(e -> {
                AnActionButtonUpdater updater = updaters.get(name);
                // The updater is asked only on a click, with an event that has no data context,
                // and a false result just skips the action; the platform instead polls it to
                // enable or disable the button.
                if (updater == null || updater.isEnabled(new AnActionEvent(null))) runnable.run(actionButton);
            });
            toolbar.add(button);
        });
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolbar, BorderLayout.NORTH);
        panel.add(new JScrollPane(component), BorderLayout.CENTER);
        return panel;
    }
}
