// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.components;

public enum RoamingType {
    DISABLED, LOCAL, DEFAULT
}
