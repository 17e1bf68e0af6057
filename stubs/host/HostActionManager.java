// Host example: the action manager holding the actions registered by id (from plugin.xml or at run time).
package host;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.extensions.PluginId;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostActionManager extends ActionManager {
    private final Map<String, AnAction> actions = new ConcurrentHashMap<>();

    @Override
    public AnAction getAction(String actionId) {
        return actions.get(actionId);
    }

    @Override
    public void registerAction(String actionId, AnAction action, PluginId pluginId) {
        // The plug-in id is ignored.
        actions.put(actionId, action);
    }

    @Override
    public void unregisterAction(String actionId) {
        actions.remove(actionId);
    }

    @Override
    public List<String> getActionIdList(String idPrefix) {
        return actions.keySet().stream().filter(id -> id.startsWith(idPrefix)).sorted().toList();
    }

    /** A toolbar with a button for each of the group's actions, by its text, performed as HostFrame performs actions. */
    @Override
    public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (AnAction action : group.getChildren(new AnActionEvent(HostFrame.dataContext(), group.getTemplatePresentation().clone(), place, null))) {
            // Separators are dropped, not drawn as a gap.
            if (action instanceof Separator) continue;
            Presentation presentation = action.getTemplatePresentation();
            JButton button = new JButton(presentation.getText() != null ? presentation.getText() : presentation.getDescription(), presentation.getIcon());
            button.setToolTipText(presentation.getDescription());
            button.addActionListener(e -> HostFrame.perform(action, place));
            panel.add(button);
        }
        return new ActionToolbar() {
            private JComponent target;

            @Override
            public JComponent getComponent() {
                return panel;
            }

            @Override
            public JComponent getTargetComponent() {
                return target;
            }

            @Override
            public void setTargetComponent(JComponent component) {
                target = component;
            }

            // Does nothing: the buttons keep their template text and icon and no action's update
            // is run, unlike IntelliJ, whose toolbar updates each action's presentation.
            @Override
            public void updateActionsAsync() {
            }
        };
    }
}
