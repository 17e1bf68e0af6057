// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.actions.onSave;

import com.intellij.ide.actionsOnSave.ActionOnSaveContext;
import com.intellij.ide.actionsOnSave.ActionOnSaveInfo;

public abstract class ActionOnSaveInfoBase extends ActionOnSaveInfo {
    private final String actionOnSaveName;
    private final String propertyName;
    private final boolean defaultEnabled;

    /**
     * Unlike the platform class, nothing here reads propertyName or defaultEnabled.
     */
    protected ActionOnSaveInfoBase(ActionOnSaveContext context, String actionOnSaveName, String propertyName, boolean defaultEnabled) {
        super(context);
        this.actionOnSaveName = actionOnSaveName;
        this.propertyName = propertyName;
        this.defaultEnabled = defaultEnabled;
    }
}
