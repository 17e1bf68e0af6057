// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public interface IdeaPluginDescriptor {
    PluginId getPluginId();

    String getVersion();
}
