// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public class PluginManagerConfigurable {
    public static void showPluginConfigurable(Project project, Collection<PluginId> pluginIds) {
    }
}
