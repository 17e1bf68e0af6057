// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginId;

import java.util.List;

public abstract class ActionManager {
    public static ActionManager getInstance() {
        return ApplicationManager.getApplication().getService(ActionManager.class);
    }

    public abstract AnAction getAction(String actionId);

    public abstract void registerAction(String actionId, AnAction action, PluginId pluginId);

    public abstract void unregisterAction(String actionId);

    public abstract List<String> getActionIdList(String idPrefix);

    public abstract ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal);
}
