// Host example: the action manager holding the actions registered by id (from plugin.xml or at run time).
package host;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.extensions.PluginId;

import javax.swing.JComponent;
import javax.swing.JPanel;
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

    /** A toolbar panel; it shows no buttons, as nothing here paints actions. */
    @Override
    public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
        JPanel panel = new JPanel();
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

            @Override
            public void updateActionsAsync() {
            }
        };
    }
}
