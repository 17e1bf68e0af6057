// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable {
    String getDisplayName();

    default String getHelpTopic() {
        return null;
    }

    JComponent createComponent();

    boolean isModified();

    void apply() throws ConfigurationException;

    default void reset() {
    }
}
