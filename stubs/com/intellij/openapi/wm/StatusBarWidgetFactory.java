// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

public interface StatusBarWidgetFactory {
    String getId();

    String getDisplayName();

    default boolean isAvailable(Project project) {
        return true;
    }

    StatusBarWidget createWidget(Project project);

    default void disposeWidget(StatusBarWidget widget) {
        Disposer.dispose(widget);
    }

    default boolean canBeEnabledOn(StatusBar statusBar) {
        return true;
    }
}
