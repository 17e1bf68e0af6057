// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.actionsOnSave;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.Collection;

public abstract class ActionOnSaveInfoProvider {
    public static final ExtensionPointName<ActionOnSaveInfoProvider> EP_NAME = ExtensionPointName.create("com.intellij.actionOnSaveInfoProvider");

    protected abstract Collection<? extends ActionOnSaveInfo> getActionOnSaveInfos(ActionOnSaveContext context);
}
