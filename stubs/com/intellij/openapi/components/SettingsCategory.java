// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.components;

public enum SettingsCategory {
    UI, KEYMAP, CODE, TOOLS, SYSTEM, PLUGINS, OTHER
}
