// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread {
    BGT, EDT, OLD_EDT
}
