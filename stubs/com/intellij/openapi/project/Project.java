// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager {
    String getName();

    String getBasePath();

    default String getLocationHash() {
        return getName() + Integer.toHexString(String.valueOf(getBasePath()).hashCode());
    }
}
