// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;

public interface Application extends ComponentManager {
}
