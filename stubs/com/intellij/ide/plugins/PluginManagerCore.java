// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

/** The stand-in host has no plug-in registry: no plug-in is found. */
public final class PluginManagerCore {
    public static IdeaPluginDescriptor getPlugin(PluginId id) {
        return null;
    }

    public static boolean isPluginInstalled(PluginId id) {
        return getPlugin(id) != null;
    }
}
