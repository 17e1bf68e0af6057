// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.extensions;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;

import java.util.Collections;
import java.util.List;

/** Reads the extensions that the host registered from plugin.xml under this name. */
public final class ExtensionPointName<T> {
    private final String name;

    public ExtensionPointName(String name) {
        this.name = name;
    }

    public static <T> ExtensionPointName<T> create(String name) {
        return new ExtensionPointName<>(name);
    }

    public String getName() {
        return name;
    }

    public List<T> getExtensionList() {
        Application application = ApplicationManager.getApplication();
        if (application == null || !application.getExtensionArea().hasExtensionPoint(name)) {
            return Collections.emptyList();
        }
        return application.getExtensionArea().<T>getExtensionPoint(name).getExtensionList();
    }
}
