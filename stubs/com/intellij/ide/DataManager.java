// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.concurrency.Promise;

import java.awt.Component;

public abstract class DataManager {
    public static DataManager getInstance() {
        return ApplicationManager.getApplication().getService(DataManager.class);
    }

    public abstract DataContext getDataContext(Component component);

    public abstract Promise<DataContext> getDataContextFromFocusAsync();
}
