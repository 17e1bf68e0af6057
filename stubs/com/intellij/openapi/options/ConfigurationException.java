// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
