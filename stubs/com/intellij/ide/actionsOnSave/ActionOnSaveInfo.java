// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.actionsOnSave;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.ActionLink;

import java.util.Collections;
import java.util.List;

public abstract class ActionOnSaveInfo {
    private final ActionOnSaveContext context;

    protected ActionOnSaveInfo(ActionOnSaveContext context) {
        this.context = context;
    }

    public final ActionOnSaveContext getContext() {
        return context;
    }

    public final Project getProject() {
        return context.getProject();
    }

    public ActionOnSaveComment getComment() {
        return null;
    }

    public List<? extends ActionLink> getActionLinks() {
        return Collections.emptyList();
    }

    /**
     * configurableId is ignored: the link opens nothing, while the platform's opens that settings
     * page.
     */
    protected ActionLink createGoToPageInSettingsLink(String linkText, String configurableId) {
        return new ActionLink(linkText);
    }
}
